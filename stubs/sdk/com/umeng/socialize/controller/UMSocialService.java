// Stand-in for the Umeng share SDK (com.umeng.socialize.controller.UMSocialService): one share service. There is
// no Sina or WeChat here: a Sina post is answered as shared at once; a WeChat share opens the app's WeChat
// callback screen (<package>.wxapi.WXEntryActivity) as WeChat does when it returns, and that screen answers
// the share as done.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
    private static SHARE_MEDIA weixinPlatform;
    private static SocializeListeners.SnsPostListener weixinListener;
    private final SocializeConfig config = new SocializeConfig();
    private UMediaObject shareMedia;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(UMediaObject shareMedia) {
        this.shareMedia = shareMedia;
    }

    public void postShare(Activity activity, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        if (platform == SHARE_MEDIA.SINA) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(platform, 200, new SocializeEntity());
                }
            });
        } else {
            weixinPlatform = platform;
            weixinListener = listener;
            String packageName = activity.getPackageName();
            activity.startActivity(new Intent().setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity")));
        }
    }

    /** Called by the WeChat callback screen: the pending WeChat share is answered with eCode. */
    public static void onWeixinReturned(int eCode) {
        SocializeListeners.SnsPostListener listener = weixinListener;
        weixinListener = null;
        if (listener != null) {
            listener.onComplete(weixinPlatform, eCode, new SocializeEntity());
        }
    }
}
