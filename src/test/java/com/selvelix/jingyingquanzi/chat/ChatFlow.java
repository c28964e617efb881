package com.selvelix.jingyingquanzi.chat;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.LoginActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.utils.Utils;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps the chat tests share: a member made on the server, and signing in through the sign-in screen. */
final class ChatFlow {
    static final String PASSWORD = "123456";

    /** Signs a new member up on the server (outside the app); returns its session cookie. */
    static String signUp(String phone) throws Exception {
        StubBackend.post("/app/phone/sendVerifyCode", "{\"phone\":\"" + phone + "\"}");
        JSONObject body = new JSONObject().put("phone", phone).put("verifyCode", StubBackend.lastCode(phone))
                .put("name", "测试" + phone.substring(7)).put("password", Utils.getMD5(PASSWORD)).put("inviter", "13800000000");
        HttpURLConnection c = open("/app/user/signUp", body.toString(), null);
        String cookie = c.getHeaderField("Set-Cookie");
        c.getInputStream().readAllBytes();
        return cookie.substring(0, cookie.indexOf(';'));
    }

    /** A JSON POST to the stub server in a session of its own; returns the reply. */
    static JSONObject post(String path, String json, String cookie) throws Exception {
        return new JSONObject(new String(open(path, json, cookie).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static HttpURLConnection open(String path, String json, String cookie) throws Exception {
        StubBackend.start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    /** Signs in through the sign-in screen, which also connects the chat. */
    static void signIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.tv_sign_in).performClick();
        assertTrue("signed in", StubBackend.waitFor(() -> GlobalValue.getInstance().getLoginBean().isLogin(), 30_000));
    }
}
