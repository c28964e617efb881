/*
 * Full-screen viewer for one image named by the "uri" extra. onCreate builds a black
 * RelativeLayout in code with a centered ImageView, then initViewAndData loads the image through
 * Universal Image Loader and attaches PhotoView zoom and pan handling. A tap on the photo closes
 * the screen.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener {
    private PhotoViewAttacher mAttacher;
    private ImageView iv_photo;

    public static void actionStart(Context context, String uri) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra("uri", uri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        // Fills the window; 0xff000000 is opaque black behind the photo.
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(0xff000000);
        iv_photo = new ImageView(this);
        // Full width but content height, centered vertically, so a short image sits in the middle
        // of the black background.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv_photo.setAdjustViewBounds(true);
        // CENTER shows the image unscaled at first; PhotoViewAttacher then handles scaling.
        iv_photo.setScaleType(ImageView.ScaleType.CENTER);
        relativeLayout.addView(iv_photo, layoutParams);

        setContentView(relativeLayout);

        // Called after setContentView because it needs iv_photo already in the layout.
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        Intent intent = getIntent();
        // The uri string is passed as given, loaded with the application's default display
        // options.
        ImageLoader.getInstance().displayImage(intent.getStringExtra("uri"), iv_photo, BaseApplication.getInstance().getDefaultDisplayImageOptions());

        // Attached after the image request is made; the attacher handles zoom gestures and reports
        // taps to onPhotoTap.
        mAttacher = new PhotoViewAttacher(iv_photo);
        mAttacher.setOnPhotoTapListener(this);
    }
    @Override
    public void onPhotoTap(View view, float x, float y) {
        finish();
    }
}
