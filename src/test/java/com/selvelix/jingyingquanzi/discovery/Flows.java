package com.selvelix.jingyingquanzi.discovery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.github.johnpersano.supertoasts.SuperToast;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.activity.LaunchScreenActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Steps the discovery tests share. */
final class Flows {
    private Flows() {
    }

    /** Waits for the replies (a busy machine can be slow). */
    static boolean waitFor(BooleanSupplier condition) {
        return StubBackend.waitFor(condition, 30_000);
    }

    /** Opens the screen the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The profile of the expert, once loaded. */
    static ExpertDetailActivity profile(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertDetailActivity.class).putExtra("expert_id", id);
        ExpertDetailActivity a = Robolectric.buildActivity(ExpertDetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE));
        return a;
    }

    /** The seeded expert's id (always the first expert on the server). */
    static String seedId() throws JSONException {
        return new JSONObject(StubBackend.post("/app/expert/list", "{\"skip\":0}"))
                .getJSONArray("result").getJSONObject(0).getString("_id");
    }

    /** Signs up a new member invited by (so a friend of) the seeded expert; password 123456. */
    static String newMember(String name) {
        String phone = StubBackend.newPhone();
        StubBackend.post("/app/phone/sendVerifyCode", "{\"phone\":\"" + phone + "\"}");
        StubBackend.post("/app/user/signUp", "{\"phone\":\"" + phone + "\",\"verifyCode\":\"" + StubBackend.lastCode(phone)
                + "\",\"password\":\"" + Utils.getMD5("123456") + "\",\"name\":\"" + name + "\",\"inviter\":\""
                + StubServer.SEED_PHONE + "\"}");
        return phone;
    }

    /** Launch screen → sign in with the phone → the main screen. */
    static <T extends Activity> T signIn(String phone) throws ClassNotFoundException {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.ll_sign_in_launch).performClick();
        Activity login = next(launch);
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_sign_in).performClick();
        assertTrue(waitFor(() -> GlobalValue.getInstance().getLoginBean().isLogin()));
        return next(login);
    }

    /** The text of the last toast shown. */
    @SuppressWarnings("unchecked")
    static String lastToast() throws Exception {
        Class<?> manager = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
        Method instance = manager.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Field queue = manager.getDeclaredField("mQueue");
        queue.setAccessible(true);
        String last = null;
        for (SuperToast t : (Queue<SuperToast>) queue.get(instance.invoke(null))) last = t.getText().toString();
        return last;
    }
}
