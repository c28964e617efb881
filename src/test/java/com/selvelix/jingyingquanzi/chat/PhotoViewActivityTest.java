/*
 * Writes a 200×100 PNG to the cache directory and starts the photo viewer on its file URI, with
 * the intent built by actionStart. It waits for the image to load, checks the shown drawable has
 * the picture's 2:1 shape, then sends a tap and expects the viewer to finish.
 */
package com.selvelix.jingyingquanzi.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.selvelix.jingyingquanzi.activity.PhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Job 33: the full-screen photo shows the image it is started with, and a tap on the photo closes it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @Test
    public void showsThePhotoAndClosesOnTap() throws Exception {
        // A 200×100 image is wider than tall, so its shape can't be confused with a square one.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewActivity.actionStart(host, "file://" + file.getAbsolutePath());
        Intent started = shadowOf(host).getNextStartedActivity();
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, started).setup().get();

        // The image view is taken as the first child of the content view's first child, so this
        // relies on the viewer's layout order.
        ImageView photo = (ImageView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The image loads asynchronously. The loop idles the main looper and sleeps 10 ms until a
        // drawable is set or 10 seconds pass.
        long deadline = System.currentTimeMillis() + 10000;
        while (photo.getDrawable() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the photo is shown", photo.getDrawable());
        // the 200x100 picture itself, not the square placeholder
        assertEquals(2 * photo.getDrawable().getIntrinsicHeight(), photo.getDrawable().getIntrinsicWidth());

        // A down and an up 50 ms apart at the image's centre make one tap. Idling for a second
        // lets any handling posted to the main looper run before isFinishing is checked.
        long now = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("a tap on the photo closes the viewer", activity.isFinishing());
    }
}
