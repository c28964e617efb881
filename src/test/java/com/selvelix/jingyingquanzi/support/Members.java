package com.selvelix.jingyingquanzi.support;

import static org.junit.Assert.assertTrue;

import com.selvelix.jingyingquanzi.utils.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

/** Members signed up on the stub server outside the app (invited by the seed member), each with its own session. */
public final class Members {
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, JSONObject> signedUp = new HashMap<>();

    private Members() {
    }

    /** A member with a phone no other test has used; returns the phone. */
    public static String newMember(String name, String password) {
        String phone = StubBackend.newPhone();
        signUp(phone, name, password);
        return phone;
    }

    /** Signs the phone up (SMS code, then sign-up); returns the member as the server answered. */
    public static JSONObject signUp(String phone, String name, String password) {
        StubBackend.post("/app/phone/sendVerifyCode", "{\"phone\":\"" + phone + "\"}");
        try {
            JSONObject body = new JSONObject().put("phone", phone).put("verifyCode", StubBackend.lastCode(phone))
                    .put("name", name).put("password", Utils.getMD5(password)).put("inviter", StubServer.SEED_PHONE);
            HttpURLConnection c = StubBackend.open("/app/user/signUp", body.toString(), null);
            String cookie = c.getHeaderField("Set-Cookie");
            JSONObject member = new JSONObject(StubBackend.read(c)).getJSONObject("result");
            sessions.put(phone, cookie.substring(0, cookie.indexOf(';')));
            passwords.put(phone, password);
            signedUp.put(phone, member);
            return member;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The password the member signed up with. */
    public static String password(String phone) {
        return passwords.get(phone);
    }

    public static String id(String phone) throws JSONException {
        return signedUp.get(phone).getString("_id");
    }

    /** A JSON POST in the member's own session (none for a phone not signed up here); fails on an error reply, returns "result". */
    public static JSONObject postAs(String phone, String path, String json) {
        try {
            JSONObject reply = new JSONObject(StubBackend.read(StubBackend.open(path, json, sessions.get(phone))));
            assertTrue(reply.toString(), !reply.getBoolean("error"));
            return reply.optJSONObject("result");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
