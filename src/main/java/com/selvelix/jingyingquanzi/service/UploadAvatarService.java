/*
 * Copies a chosen image into a new timestamped file on external storage, uploads it through
 * UploadService, and can save the returned URL as the user's avatar. onCreate registers two
 * receivers: uploadReceiver for upload progress, completion and errors, and updateReceiver for a
 * later request to apply the avatar. The avatar is updated only when the upload has completed and
 * isUpdate is set. Whichever of those events comes second calls updateAvatar. The service stops
 * itself after a local file failure, an upload error, or the update request's result. onDestroy
 * unregisters both receivers.
 */
package com.selvelix.jingyingquanzi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.selvelix.jingyingquanzi.base.BaseService;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.network.uploadService.AbstractUploadServiceReceiver;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.L;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传图片服务
 */
public class UploadAvatarService extends BaseService {
	
	/**
	 * Holds the source image path; onStartCommand writes the copy to a different, local filePath.
	 */
	private String filePath;
	private String imageUrl;
	
	private boolean isUpdate = false;
	/**
	 * Set once the upload finishes, so a later update broadcast knows imageUrl is ready.
	 */
	private boolean isCompleted = false;
	
	/**
	 * 启动当前服务
	 * @param context
	 * @param filePath 文件路径
	 * @param isUpdate 是否需要更新头像
	 */
	public static void actionStart(Context context, String filePath, boolean isUpdate) {
		Intent intent = new Intent(context, UploadAvatarService.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("isUpdate", isUpdate);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.update.avatar");
		registerReceiver(updateReceiver, intentFilter);
		uploadReceiver.register(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra keeps the current value rather than resetting it to false.
		isUpdate = intent.getBooleanExtra("isUpdate", isUpdate);	// 是否需要更新头像信息
		this.filePath = intent.getStringExtra("filePath");
		// Utils turns the source image into a Base64 string, and decoding it gives the bytes
		// written to the new file.
		byte[] buffer = Base64.decode(Utils.bitmapToString(this.filePath), Base64.DEFAULT);
		Uri fileUri = getFileUri();	// sd卡不可用时为null（已提示）
		String filePath = fileUri == null ? null : Utils.getPath(UploadAvatarService.this, fileUri);
		// Both helpers have already shown a toast on failure, so the service only stops here.
		if (filePath == null || !writeToFile(filePath, buffer)) {
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		// Uses the new copy, not the source path, under the server field name "upload".
		HttpUtils_2.getInstance(UploadAvatarService.this).uploadImage(TAG, "http://app-server.example/app/uploadImage", "upload", filePath, null);
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 回调函数，监听UploadService的上传状态
	 */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

        @Override
        public void onProgress(String uploadId, int progress) {
        	// 上传进度
        	Log.i(TAG, "进度为"+progress+"%");
        }

        @Override
        public void onError(String uploadId, Exception exception) {
        	// Logs, tells the user, and stops; the avatar is not updated.
        	L.e(exception.toString());
        	ToastUtils.showToast("头像上传失败，请重试");
        	stopSelf();
        }

        @Override
        public void onCompleted(String uploadId, int serverResponseCode, String serverResponseMessage) {
        	isCompleted = true;
    		// The URL is kept even when isUpdate is false, so a later update broadcast can still
    		// apply it.
    		imageUrl = JSONParser.getImageUrl(serverResponseMessage);
    		// 是否需要更新头像信息
    		if(isUpdate) {
        		updateAvatar(imageUrl);
    		}
    		
        }
    };
    
    private BroadcastReceiver updateReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the flag even before the upload finishes, so onCompleted will call updateAvatar
			// itself.
			isUpdate = true;
	    	if(isCompleted)
	    		updateAvatar(imageUrl);
		}
		
	}; 
    
    @Override
    public void onDestroy() {
    	// 请求结束，清除监听UploadService的回调
		uploadReceiver.unregister(this);
		unregisterReceiver(updateReceiver);
		super.onDestroy();
    }
    
	/**
	 * Posts the new avatar URL. On success, it updates the login bean and broadcasts the finish
	 * action. On failure, it shows the server message. Either way the service then stops.
	 */
	private void updateAvatar(String avatarUrl) {
		final Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("avatar", avatarUrl);
		HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://app-server.example/app/user/update", new JSONObject(paramsMap), new HttpRequestCallBack() {
			@Override
			public void onFailed(int errorType, int errorCode, String msg) {
				super.onFailed(errorType, errorCode, msg);
				ToastUtils.showToast(msg);
				stopSelf();
			}
	
			@Override
			public void onSucceed(JSONObject resultObj) {
				super.onSucceed(resultObj);
				// 更新头像信息
				GlobalValue.getInstance().getLoginBean().setAvatar((String) paramsMap.get("avatar"));
				UploadAvatarService.this.sendBroadcast(new Intent("com.pintu.ganjiang.finish.update.avatar"));									
				stopSelf();
			}
			
		});
	}
    
	/**
	 *  将字节写入文件
	 * @param filePath
	 * @param buffer
	 * @return 是否写入成功（失败时已提示）
	 */
	private boolean writeToFile(String filePath, byte[] buffer) {
		// Returns false after showing one toast for any open or write failure.
		FileOutputStream outsteam;
		try {
			outsteam = new FileOutputStream(filePath);
			outsteam.write(buffer);
			outsteam.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ToastUtils.showToast("头像上传失败，请重试");
		return false;
	}
	
	/**
	 * 获取图片存储地址
	 * @return
	 */
    private Uri getFileUri(){
    	// Returns null with a toast when external storage is not mounted.
    	String sdStatus = Environment.getExternalStorageState();
    	  if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) 
    	   {
    		  ToastUtils.showToast("sd卡不可用");
    	    return null;
    	   }
    	  // Names are precise to the second, so two avatars made in the same second map to the
    	  // same file.
    	  String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
    	  String imgFileName = timeStamp + ".jpeg";
    	  File dirAllPictures = new File(Environment.getExternalStorageDirectory() + "/jingyingquanzi/avatar");
    	  if (!dirAllPictures.exists()) {
    		  dirAllPictures.mkdirs();
    	  }
    	  File file = new File(dirAllPictures.getPath(), imgFileName);
        // If the file already exists, its URI is returned without creating anything. If creation
        // fails, a toast is shown and the URI below is still returned.
        if (!file.exists()) {
             try {
     			file.createNewFile();
         	  	  return Uri.fromFile(file);
     		} catch (IOException e) {
     			e.printStackTrace();
     			ToastUtils.showToast("文件创建失败");
     		}
        }

    	return Uri.fromFile(file);
    }
}
