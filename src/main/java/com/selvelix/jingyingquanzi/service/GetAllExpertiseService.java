/*
 * Requests the popular expertise list from the server whenever the service is started. On success,
 * it stores the parsed list in GlobalValue so other code can read it. Failures go only to the base
 * callback, which does nothing, so the previous list in GlobalValue is kept.
 */
package com.selvelix.jingyingquanzi.service;

import android.content.Context;
import android.content.Intent;

import com.selvelix.jingyingquanzi.base.BaseService;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetAllExpertiseService extends BaseService {

	/**
	 * 启动当前服务
	 * @param context
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, GetAllExpertiseService.class);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Sent as the string "true" inside the JSON body, not as a JSON boolean.
		paramsMap.put("isPopular", "true");
		HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://app-server.example/app/expertise/listForSelect", new JSONObject(paramsMap), new HttpRequestCallBack(){
	
			@Override
			public void onFailed(int errorType, int errorCode, String msg) {
				super.onFailed(errorType, errorCode, msg);
			}
	
			@Override
			public void onSucceed(JSONObject resultObj) {
				super.onSucceed(resultObj);
				// 获取专长
				GlobalValue.getInstance().setExpertiseBeans(JSONParser.getExpertises(resultObj));
				
			}
			
		});
		// The service does not stop itself here; its lifetime after the request is left to
		// BaseService.
		return super.onStartCommand(intent, flags, startId);
	}

}
