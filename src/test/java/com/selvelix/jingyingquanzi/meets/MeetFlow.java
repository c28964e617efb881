package com.selvelix.jingyingquanzi.meets;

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
import com.selvelix.jingyingquanzi.activity.ConfirmMeetActivity;
import com.selvelix.jingyingquanzi.activity.LaunchScreenActivity;
import com.selvelix.jingyingquanzi.activity.LoginActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.activity.MeetListActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps the meet tests share: members and meets made on the server, signing in, screen hops, toasts. */
final class MeetFlow {
    static final String PW = "123456";
    static final Map<String, String> cookies = new HashMap<>();
    static final Map<String, JSONObject> users = new HashMap<>();

    private MeetFlow() {
    }

    /** A new member signed up on the server (outside the app); returns its phone. */
    static String member() throws Exception {
        String phone = StubBackend.newPhone();
        StubBackend.post("/app/phone/sendVerifyCode", "{\"phone\":\"" + phone + "\"}");
        JSONObject body = new JSONObject().put("phone", phone).put("verifyCode", StubBackend.lastCode(phone))
                .put("name", "会员" + phone.substring(7)).put("password", Utils.getMD5(PW)).put("inviter", "13800000000");
        HttpURLConnection c = open("/app/user/signUp", body.toString(), null);
        String cookie = c.getHeaderField("Set-Cookie");
        users.put(phone, new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result"));
        cookies.put(phone, cookie.substring(0, cookie.indexOf(';')));
        return phone;
    }

    static String id(String phone) throws Exception {
        return users.get(phone).getString("_id");
    }

    static String name(String phone) {
        return "会员" + phone.substring(7);
    }

    /** A JSON POST to the server in the member's own session (outside the app); returns "result". */
    static JSONObject server(String phone, String path, String json) throws Exception {
        JSONObject reply = new JSONObject(new String(open(path, json, cookies.get(phone)).getInputStream().readAllBytes(),
                StandardCharsets.UTF_8));
        assertTrue(reply.toString(), !reply.getBoolean("error"));
        return reply.optJSONObject("result");
    }

    /** A meet the requester asked of the target, on the server; with accepted, the target accepted it. */
    static String meet(String requester, String target, boolean accepted) throws Exception {
        String meetId = server(requester, "/app/meet/add", new JSONObject().put("targetUserId", id(target))
                .put("description", "想请教产品问题").put("meetTime", "周六下午").put("meetPlace", "国贸咖啡馆").toString()).getString("_id");
        if (accepted) server(target, "/app/meet/accept", "{\"id\":\"" + meetId + "\"}");
        return meetId;
    }

    static JSONObject detail(String phone, String meetId) throws Exception {
        return server(phone, "/app/meet/detail", "{\"id\":\"" + meetId + "\"}");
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
        type(login, R.id.et_password, PW);
        login.findViewById(R.id.tv_sign_in).performClick();
        assertTrue("signed in", StubBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        return next(login, MainActivity.class);
    }

    /** Main screen → my meets, on tab 0 (我邀约) or 1 (被邀约); returns the list screen. */
    static MeetListActivity myMeets(MainActivity main, int tab) {
        main.findViewById(R.id.tv_my_meet).performClick();
        MeetListActivity list = next(main, MeetListActivity.class);
        list.findViewById(tab == 0 ? R.id.rb_my_meet : R.id.rb_be_meet).performClick();
        StubBackend.waitFor(() -> false, 200);
        return list;
    }

    /** The list page's view once its first reply has come (the cover is gone). */
    static View page(MeetListActivity list, int tab) throws Exception {
        Fragment f = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_meet + ":" + tab);
        assertNotNull(f);
        assertTrue("list loaded " + toasts(), StubBackend.waitFor(() -> f.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE));
        return f.getView();
    }

    static ListView rows(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.lv_meet_list)).getRefreshableView();
    }

    /** Signs in, opens my meets on the tab and taps the first row; returns the loaded meet detail. */
    static ConfirmMeetActivity openMeet(String phone, int tab) throws Exception {
        MeetListActivity list = myMeets(signIn(phone), tab);
        ListView lv = rows(page(list, tab));
        lv.performItemClick(null, 1, 0); // row 0 sits under the pull-to-refresh header
        return loaded(next(list, ConfirmMeetActivity.class));
    }

    static ConfirmMeetActivity loaded(ConfirmMeetActivity a) {
        assertTrue(StubBackend.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE));
        return a;
    }

    /** The text of a list row's view (position counts the header). */
    static String row(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        StubBackend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void awaitText(Activity a, int id, String expected) {
        StubBackend.waitFor(() -> expected.equals(text(a, id)));
        assertEquals(expected, text(a, id));
    }

    /** The shown dialog fragment of that type. */
    static <T extends Fragment> T dialog(FragmentActivity a, Class<T> type) {
        assertTrue(type.getSimpleName(), StubBackend.waitFor(() -> find(a, type) != null));
        return find(a, type);
    }

    static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        if (a.getSupportFragmentManager().getFragments() != null)
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /** Texts of the app's toasts (SuperToast) shown or waiting. */
    @SuppressWarnings("unchecked")
    static List<String> toasts() throws Exception {
        Class<?> manager = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
        Method getInstance = manager.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        Field queue = manager.getDeclaredField("mQueue");
        queue.setAccessible(true);
        List<String> texts = new ArrayList<>();
        for (SuperToast t : (Iterable<SuperToast>) queue.get(getInstance.invoke(null))) texts.add(t.getText().toString());
        return texts;
    }

    static void awaitToast(String text) throws Exception {
        StubBackend.waitFor(() -> {
            try {
                return toasts().contains(text);
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(toasts() + "", toasts().contains(text));
    }
}
