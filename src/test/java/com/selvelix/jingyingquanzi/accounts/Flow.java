package com.selvelix.jingyingquanzi.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.LaunchScreenActivity;
import com.selvelix.jingyingquanzi.activity.LoginActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.db.DataBaseHelper;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.*;

import stubserver.StubServer;

/** Steps shared by the account tests: members on the stub server, screens, toasts. */
final class Flow {
    static final String PW = "pass1234";

    /** Per test: server up, no toasts, a city table helper of this test's app. */
    static void begin() throws Exception {
        StubBackend.start();
        ToastRecorder.shown.clear();
        Field db = DataBaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** A new member (signed up on the server directly, invited by the seed member). */
    static String newMember() {
        String phone = StubBackend.newPhone();
        StubBackend.post("/app/phone/sendVerifyCode", "{\"phone\":\"" + phone + "\"}");
        StubBackend.post("/app/user/signUp", "{\"phone\":\"" + phone + "\",\"verifyCode\":\"" + StubBackend.lastCode(phone)
                + "\",\"name\":\"测试会员\",\"password\":\"" + Utils.getMD5(PW) + "\",\"inviter\":\"" + StubServer.SEED_PHONE + "\"}");
        return phone;
    }

    /** The member as the server keeps it (signs in from the test JVM). */
    static JSONObject onServer(String phone, String rawPassword) throws Exception {
        JSONObject reply = new JSONObject(StubBackend.post("/app/user/signIn",
                "{\"phone\":\"" + phone + "\",\"password\":\"" + Utils.getMD5(rawPassword) + "\"}"));
        assertTrue(reply.toString(), !reply.getBoolean("error"));
        return reply.getJSONObject("result");
    }

    /** Launch screen as a guest, "sign in", then the log-in form with phone and password. */
    static LoginActivity logIn(String phone, String password) {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        click(launch, R.id.ll_sign_in_launch);
        LoginActivity login = next(launch, LoginActivity.class);
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_sign_in);
        return login;
    }

    /** Signed in through the screens: the main screen that follows. */
    static MainActivity signedIn(String phone) {
        LoginActivity login = logIn(phone, PW);
        assertTrue(waitToast("登录成功"));
        return next(login, MainActivity.class);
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

    /** The intent of the screen the last one started, checked for its type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the last one started, created. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        assertTrue("enabled", a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    static String lastToast() {
        List<String> shown = ToastRecorder.shown;
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    static boolean waitToast(String text) {
        boolean shown = StubBackend.waitFor(() -> ToastRecorder.shown.contains(text));
        if (!shown) System.err.println("toasts: " + ToastRecorder.shown);
        return shown;
    }
}
