package com.selvelix.jingyingquanzi.tools;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the backend stand-in, then one activity inside a Robolectric sandbox, lets its requests
 * settle (-Dlaunch.settle ms, default 4000) and writes a screenshot:
 *   mvn -B test -Dtest=ActivityLauncher -Dlaunch.activity=com.selvelix.jingyingquanzi.activity.LaunchScreenActivity -Dlaunch.screenshot=target/screenshots/launch.png
 * (Surefire's default includes don't match this class name; without -Dlaunch.activity it is skipped.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityLauncher {

    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: ActivityLauncher <activity class> [screenshot.png]");
            System.exit(2);
        }
        System.setProperty("launch.activity", args[0]);
        if (args.length > 1) System.setProperty("launch.screenshot", args[1]);
        Result result = new JUnitCore().run(Request.method(ActivityLauncher.class, "launch"));
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.out.println("launched=" + args[0] + " ok=" + result.wasSuccessful());
        // Robolectric's non-daemon "SDK 35 Main Thread" keeps the JVM (and exec:java) alive: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        String name = System.getProperty("launch.activity");
        assumeTrue("no -Dlaunch.activity", name != null);
        StubServer.start(); // as stubs/server/run serves it: no test-only paid notice
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        // replies come back on other threads; the looper clock moves along so delayed work (fades) runs too
        for (long t = 0; t < Long.getLong("launch.settle", 4000); t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("activity " + activity + " decor " + decor.getWidth() + "x" + decor.getHeight());
        String out = System.getProperty("launch.screenshot");
        if (out != null) {
            finishAnimations(decor);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File f = new File(out);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("screenshot " + f.getAbsolutePath());
        }
    }

    /** A direct draw has no frame clock, so view animations are shown at their end. */
    private static void finishAnimations(View view) {
        if (view.getAnimation() != null) view.getAnimation().setStartTime(Long.MIN_VALUE / 4);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) finishAnimations(((ViewGroup) view).getChildAt(i));
    }
}
