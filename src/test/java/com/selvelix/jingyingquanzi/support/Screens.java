package com.selvelix.jingyingquanzi.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.pingplusplus.android.PaymentActivity;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.LaunchScreenActivity;
import com.selvelix.jingyingquanzi.activity.LoginActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.AddExpertiseDialog;
import com.selvelix.jingyingquanzi.fragment.ChooseExpertiseDialog;
import com.selvelix.jingyingquanzi.fragment.PayDialog;
import com.selvelix.jingyingquanzi.model.LoginBean;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Steps through the app's screens as a user takes them: signing in, screen hops, typing, dialogs, paying. */
public final class Screens {
    private Screens() {
    }

    /** A guest on the launch screen taps "sign in", fills in the log-in form and taps it; returns the form. */
    public static LoginActivity logIn(String phone, String password) {
        SuperToast.cancelAllSuperToasts();
        GlobalValue.getInstance().setLoginBean(new LoginBean());
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        click(launch, R.id.ll_sign_in_launch);
        LoginActivity login = next(launch, LoginActivity.class);
        submitLogin(login, phone, password);
        return login;
    }

    /** Fills in the log-in form and taps "sign in". */
    public static void submitLogin(LoginActivity login, String phone, String password) {
        type(login, R.id.et_account, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.tv_sign_in);
    }

    /** Signs a member made by {@link Members} in from the launch screen; returns the main screen that follows. */
    public static MainActivity signIn(String phone) {
        LoginActivity login = logIn(phone, Members.password(phone));
        assertTrue("signed in: " + Toasts.toasts(), StubBackend.waitFor(() -> GlobalValue.getInstance().getLoginBean().isLogin()
                && shadowOf(login).peekNextStartedActivity() != null, 30_000));
        return next(login, MainActivity.class);
    }

    /** The intent of the screen the activity started next (waiting for it), checked for its type. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        if (shadowOf(from).peekNextStartedActivity() == null)
            StubBackend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen the activity started next, created and resumed as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The screen once its loading cover is gone. */
    public static <T extends Activity> T loaded(T a) {
        assertTrue(StubBackend.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE));
        return a;
    }

    public static void click(Activity a, int id) {
        assertTrue("enabled", a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    /** Focuses the field and types the text in. */
    public static void type(Activity a, int id, String text) {
        EditText e = (EditText) a.findViewById(id);
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e); // Robolectric keeps the activity's own
        e.setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the text to show; fails with the text there is. */
    public static void awaitText(Activity a, int id, String expected) {
        StubBackend.waitFor(() -> expected.equals(text(a, id)));
        assertEquals(expected, text(a, id));
    }

    /** Taps the screen's add-topic button, adds the named topic on the chooser's last page and writes the line on its row. */
    public static void addTopic(FragmentActivity a, String name, String line) {
        ViewGroup rows = a.findViewById(R.id.ll_expertise);
        int count = rows.getChildCount();
        click(a, R.id.tv_add_expertise);
        ViewPager pages = dialog(a, ChooseExpertiseDialog.class).getView().findViewById(R.id.vp_expertise);
        int last = pages.getAdapter().getCount() - 1;
        pages.setCurrentItem(last);
        ((FragmentPagerAdapter) pages.getAdapter()).getItem(last).getView().findViewById(R.id.tv_add_new_expertise).performClick();
        View adder = dialog(a, AddExpertiseDialog.class).getView();
        ((TextView) adder.findViewById(R.id.et_expertise_name)).setText(name);
        adder.findViewById(R.id.tv_add_expertise).performClick();
        assertTrue(StubBackend.waitFor(() -> rows.getChildCount() == count + 1));
        ((TextView) rows.getChildAt(count).findViewById(R.id.et_expertise_detail)).setText(line);
    }

    /** The topic rows a record shows, each as "name line". */
    public static List<String> topics(Activity a) {
        List<String> out = new ArrayList<>();
        ViewGroup rows = a.findViewById(R.id.ll_expertise);
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_expertise_name)).getText() + " "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.tv_expertise_detail)).getText());
        return out;
    }

    /** The shown dialog fragment of that type, waited for. */
    public static <T extends Fragment> T dialog(FragmentActivity a, Class<T> type) {
        assertTrue(type.getSimpleName(), StubBackend.waitFor(() -> shownFragment(a, type) != null));
        return shownFragment(a, type);
    }

    /** The shown fragment of that type, or null. */
    public static <T extends Fragment> T shownFragment(FragmentActivity a, Class<T> type) {
        if (a.getSupportFragmentManager().getFragments() != null)
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    /**
     * Taps 支付费用 and WeChat on a meet or party screen; the payment stand-in answers and the screen gets its result.
     * A paid order (test code only, with PaymentActivity.setPaid) first gets the provider's notice.
     */
    public static void payByWechat(FragmentActivity screen, String paidOrder) {
        while (shadowOf(screen).getNextStartedActivityForResult() != null) ; // the screens started before
        screen.findViewById(R.id.tv_edit_info).performClick();
        dialog(screen, PayDialog.class).getView().findViewById(R.id.ll_wechat).performClick();
        assertTrue(StubBackend.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(screen.getPackageName() + ".wxapi.WXPayEntryActivity", request.intent.getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, request.intent).setup().get();
        if (paidOrder != null) StubBackend.markPaid(paidOrder);
        shadowOf(screen).receiveResult(request.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        while (shadowOf(screen).getNextStartedActivity() != null) ; // the payment screen, handled here
    }
}
