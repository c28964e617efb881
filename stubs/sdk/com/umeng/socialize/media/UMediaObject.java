// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMediaObject): a share content's (Sina, WeChat,
// WeChat moments) title, text, image and link; the stand-in posts nothing, so it keeps none of them.
package com.umeng.socialize.media;

public abstract class UMediaObject {
    public void setTitle(String title) {
    }

    public void setShareContent(String shareContent) {
    }

    public void setShareImage(UMImage shareImage) {
    }

    public void setTargetUrl(String targetUrl) {
    }
}
