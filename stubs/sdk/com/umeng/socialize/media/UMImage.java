// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMImage): the address of an image to share (the stand-in posts nothing, so keeps none).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
