/*
 * Sets itself as the static instance in onCreate, configures image loading, and initialises the
 * RongIM SDK with a message listener and with user and group info providers. The providers fetch
 * names from the server asynchronously and push the results into RongIM's caches. The instance
 * also hands out the display options, a lazily created icon font and a user-agent string.
 */
package com.selvelix.jingyingquanzi.base;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.RC.MainReceiverMessageListener;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * 应用入口：图片加载、字体、融云初始化
 */
public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    private static BaseApplication instance;

    private DisplayImageOptions avatarDisplayImageOptions;
    private DisplayImageOptions defaultDisplayImageOptions;
    private Typeface textTypeFace;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so code run during the rest of setup can already use getInstance.
        instance = this;

        // 头像：加载中/失败都显示默认图
        avatarDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // 大图：不占位
        defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Images loaded without explicit options fall back to the large-image options.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultDisplayImageOptions)
                .build();
        ImageLoader.getInstance().init(config);

        // 融云
        RongIM.init(this);
        RongIM.setOnReceiveMessageListener(new MainReceiverMessageListener());
        // 融云要用户/群组的名字：用户查专家详情，群组查聚会详情，查到后刷新融云的缓存
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("id", userId);
                // Looks up the expert by id. Only onSucceed is overridden here, and it feeds the
                // parsed user info into RongIM's cache.
                HttpUtils_2.getInstance(BaseApplication.this).sendPostRequest(TAG, "http://app.example/app/expert/detail", new JSONObject(paramsMap), new HttpRequestCallBack() {
                    @Override
                    public void onSucceed(JSONObject jsonObject) {
                        RongIM.getInstance().refreshUserInfoCache(JSONParser.getIMUserInfo(jsonObject));
                    }
                });
                // The info is not returned directly; it reaches RongIM later through
                // refreshUserInfoCache when the request completes.
                return null;
            }
        }, true);
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
            @Override
            public Group getGroupInfo(String groupId) {
                Map<String, String> paramsMap = new HashMap<>();
                // Groups are parties, looked up by their _id field (users use id) at a different
                // server address.
                paramsMap.put("_id", groupId);
                HttpUtils_2.getInstance(BaseApplication.this).sendPostRequest(TAG, "http://party-app.example/app/party/detail", new JSONObject(paramsMap), new HttpRequestCallBack() {
                    @Override
                    public void onSucceed(JSONObject jsonObject) {
                        RongIM.getInstance().refreshGroupInfoCache(JSONParser.getIMGroupInfo(jsonObject));
                    }
                });
                return null;
            }
        }, true);
    }

    public DisplayImageOptions getAvatarDisplayImageOptions() {
        return avatarDisplayImageOptions;
    }

    public DisplayImageOptions getDefaultDisplayImageOptions() {
        return defaultDisplayImageOptions;
    }

    public Typeface getTextTypeFace() {
        // Created from the assets on first use and cached for later calls.
        if (textTypeFace == null) {
            textTypeFace = Typeface.createFromAsset(getAssets(), "fonts/icomoon.ttf");
        }
        return textTypeFace;
    }

    /**
     * 上传用的User-Agent
     */
    public String getAgent() {
        // Stays empty if the package lookup fails; the result has the form
        // "<package>/<versionName> (Android <release>; <model>)".
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
