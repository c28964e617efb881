package com.selvelix.jingyingquanzi.parties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.fragment.PartyListFragment;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

/** Steps the party tests share: members made on the server, signing in from the launch screen, screen hops. */
final class PartyFlow {
    private static final Map<String, String> cookies = new HashMap<>();

    /** A new member (an expert when asked), signed up outside the app; returns its phone. */
    static String member(boolean expert) throws Exception {
        String phone = StubBackend.newPhone();
        StubBackend.post("/app/phone/sendVerifyCode", "{\"phone\":\"" + phone + "\"}");
        JSONObject body = new JSONObject().put("phone", phone).put("verifyCode", StubBackend.lastCode(phone))
                .put("name", "成员" + phone.substring(7)).put("password", Utils.getMD5("123456")).put("inviter", "13800000000");
        HttpURLConnection c = open("/app/user/signUp", body.toString(), null);
        String cookie = c.getHeaderField("Set-Cookie");
        c.getInputStream().readAllBytes();
        cookies.put(phone, cookie.substring(0, cookie.indexOf(';')));
        if (expert) server(phone, "/app/user/applyExpert", "{}");
        return phone;
    }

    /** A POST in the member's own session, outside the app; returns "result". */
    static JSONObject server(String phone, String path, String json) throws Exception {
        JSONObject reply = new JSONObject(new String(open(path, json, cookies.get(phone)).getInputStream().readAllBytes(),
                StandardCharsets.UTF_8));
        assertTrue(reply.toString(), !reply.getBoolean("error"));
        return reply.optJSONObject("result");
    }

    /** The host's party starting in the given hours, made outside the app; returns its id. */
    static String party(String host, String title, double hoursAhead) throws Exception {
        return server(host, "/app/party/add", new JSONObject().put("title", title).put("description", "聊聊创业与产品")
                .put("price", 100).put("headCount", 5).put("address", "广州塔").put("city", "广州市")
                .put("coordinate", new JSONArray().put(113.3245).put(23.1064))
                .put("time", serverTime(System.currentTimeMillis() + (long) (hoursAhead * 3600_000L))).toString())
                .getString("_id");
    }

    static String serverTime(long ms) {
        return Utils.formatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms)));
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

    /** Signs in from the launch screen as a user would; returns the main screen. */
    static MainActivity signIn(String phone) {
        SuperToast.cancelAllSuperToasts();
        GlobalValue.getInstance().setLoginBean(new LoginBean());
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.ll_sign_in_launch).performClick();
        LoginActivity login = next(launch, LoginActivity.class);
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.tv_sign_in).performClick();
        assertTrue("signed in: " + toasts(), StubBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        return next(login, MainActivity.class);
    }

    /** The screen started next, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        EditText e = (EditText) a.findViewById(id);
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e); // Robolectric keeps the activity's own
        e.setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The app's own toasts (SuperToast), shown or waiting. */
    @SuppressWarnings("unchecked")
    static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        try {
            Class<?> manager = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
            Method getInstance = manager.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Field queue = manager.getDeclaredField("mQueue");
            queue.setAccessible(true);
            for (SuperToast t : (Iterable<SuperToast>) queue.get(getInstance.invoke(null))) texts.add(t.getText().toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    static void awaitToast(String text) {
        StubBackend.waitFor(() -> toasts().contains(text) || ShadowToast.showedToast(text));
        assertTrue(toasts() + "", toasts().contains(text) || ShadowToast.showedToast(text));
    }

    static void awaitText(Activity a, int id, String expected) {
        StubBackend.waitFor(() -> expected.equals(text(a, id)));
        assertEquals(expected, text(a, id));
    }

    /** The party page, opened as the app opens it. */
    static PartyDetailActivity detail(Activity from, String partyId) {
        PartyDetailActivity.actionStart(from, partyId);
        PartyDetailActivity detail = next(from, PartyDetailActivity.class);
        assertTrue(StubBackend.waitFor(() -> detail.findViewById(R.id.fl_loading).getVisibility() == View.GONE));
        return detail;
    }

    /** A page of the list screen (PartyListFragment of that type). */
    static View page(FragmentActivity a, int type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PartyListFragment && f.getArguments().getInt("type") == type) return f.getView();
        throw new AssertionError("no page " + type);
    }

    static ListView list(FragmentActivity a, int type) {
        return ((PullToRefreshListView) page(a, type).findViewById(R.id.lv_party_list_fragment)).getRefreshableView();
    }

    /** The shown dialog fragment of that type. */
    static <T extends Fragment> T dialog(FragmentActivity a, Class<T> type) {
        List<T> found = new ArrayList<>();
        assertTrue(StubBackend.waitFor(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            return !found.isEmpty();
        }));
        return found.get(0);
    }
}
