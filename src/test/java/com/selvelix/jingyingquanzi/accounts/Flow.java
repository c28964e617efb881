package com.selvelix.jingyingquanzi.accounts;

import static com.selvelix.jingyingquanzi.support.Toasts.waitToast;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.db.DataBaseHelper;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.Screens;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.support.Toasts;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.*;
import org.robolectric.shadows.ShadowEnvironment;

/** Steps the account tests add to support/: their member, the member as the server keeps it, services. */
final class Flow {
    static final String PW = "pass1234";

    /** Per test: server up, toasts recorded from now on, a city table helper and a request helper of this test's app. */
    static void begin() throws Exception {
        StubBackend.start();
        Toasts.startRecording();
        Field db = DataBaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        Field http = HttpUtils_2.class.getDeclaredField("instance");
        http.setAccessible(true);
        http.set(null, null);
    }

    /** A new member named 测试会员 with the password PW. */
    static String newMember() {
        return Members.newMember("测试会员", PW);
    }

    /** The member as the server keeps it (signs in from the test JVM). */
    static JSONObject onServer(String phone, String rawPassword) {
        return Members.postAs(phone, "/app/user/signIn",
                "{\"phone\":\"" + phone + "\",\"password\":\"" + Utils.getMD5(rawPassword) + "\"}");
    }

    /** Signed in through the screens, welcomed: the main screen that follows. */
    static MainActivity signedIn(String phone) {
        MainActivity main = Screens.signIn(phone);
        assertTrue(waitToast("登录成功"));
        return main;
    }

    /** A small picture in the gallery (on the SD card, which this mounts). */
    static File picture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the service the app last asked for of this type (Robolectric only records the start). */
    static <T extends Service> T runService(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertTrue(type.getSimpleName() + " was not started", intent != null);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }
}
