/*
 * Tests that drive the launch and sign-in screens under Robolectric against the stub backend, with
 * toasts captured by the ToastRecorder shadow so that waitToast and lastToast can read them.
 * Before each test, setUp runs Flow's begin step. The tests move through the screens with the
 * statically imported helpers (click, type, started, logIn) and read each outcome from the login
 * bean held by the GlobalValue singleton. launchWithSavedLogin fills that bean before it builds
 * the launch screen, so the screen starts with a stored login.
 */
package com.selvelix.jingyingquanzi.accounts;

import static com.selvelix.jingyingquanzi.accounts.Flow.*;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static com.selvelix.jingyingquanzi.support.Toasts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.service.*;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.support.ToastRecorder;
import com.selvelix.jingyingquanzi.utils.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

/** Jobs 1 (start) and 2 (log in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastRecorder.class, instrumentedPackages = "com.github.johnpersano.supertoasts")
public class StartAndLoginTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test here starts from whatever begin sets up, whatever
        // the test before it left behind.
        begin();
    }

    @Test
    public void guestChoosesSignInSignUpOrBrowse() {
        // One launch screen takes all three taps, and each started() checks the screen that the
        // tap before it opened. isFinishing is checked only once, after the browse tap.
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        click(launch, R.id.ll_sign_in_launch);
        started(launch, LoginActivity.class);
        click(launch, R.id.tv_sign_up_launch);
        started(launch, SignUpActivity.class);
        click(launch, R.id.ll_discover_launch);
        started(launch, MainActivity.class);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void savedLoginSignsInByItself() {
        // The saved password matches the member's, so the launch screen signs in with no input.
        // waitFor polls until the launch screen finishes, and only then is the bean's name read.
        LaunchScreenActivity launch = launchWithSavedLogin(newMember(), PW);
        assertTrue(StubBackend.waitFor(launch::isFinishing));
        started(launch, MainActivity.class);
        assertEquals("测试会员", GlobalValue.getInstance().getLoginBean().getName());
        runService(GetAllCityService.class);
        runService(GetAllExpertiseService.class);
    }

    @Test
    public void savedLoginWithStalePasswordIsDropped() {
        // The stored hash is of a password the member doesn't have, so the server's refusal must
        // surface as a toast, the launch screen must stay open, and the bean must end up signed
        // out.
        LaunchScreenActivity launch = launchWithSavedLogin(newMember(), "old-password");
        assertTrue(waitToast("密码不正确"));
        assertFalse(launch.isFinishing());
        assertFalse(GlobalValue.getInstance().getLoginBean().isLogin());
    }

    @Test
    public void logInOpensMainAndKeepsTheLogin() {
        String phone = newMember();
        LoginActivity login = logIn(phone, PW);
        assertTrue(waitToast("登录成功"));
        started(login, MainActivity.class);
        LoginBean saved = GlobalValue.getInstance().getLoginBean();
        assertTrue(saved.isLogin());
        assertEquals(phone, saved.getPhone());
        // The kept login holds the MD5 of the password, not the typed text, as the saved-login
        // tests above also assume.
        assertEquals(Utils.getMD5(PW), saved.getPassword());
    }

    @Test
    public void logInMistakes() {
        // Each step corrects the mistake before it: an empty phone, then a phone one digit short
        // ("1380000000" has ten digits), then a real member with a wrong password.
        LoginActivity login = logIn("", PW);
        assertEquals("请输入手机号", lastToast());
        type(login, R.id.et_account, "1380000000");
        click(login, R.id.tv_sign_in);
        assertEquals("请输入正确的手机号", lastToast());
        type(login, R.id.et_account, newMember());
        type(login, R.id.et_password, "wrong-pass");
        click(login, R.id.tv_sign_in);
        assertTrue(waitToast("密码不正确"));
        assertFalse(GlobalValue.getInstance().getLoginBean().isLogin());
        // Across all three failed attempts, the sign-in screen starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static LaunchScreenActivity launchWithSavedLogin(String phone, String password) {
        // A new bean replaces the old one before the fields are set, so nothing left over from
        // earlier tests rides along. The password is hashed the same way a real sign-in stores it.
        GlobalValue.getInstance().setLoginBean(new LoginBean());
        GlobalValue.getInstance().getLoginBean().setIsLogin(true);
        GlobalValue.getInstance().getLoginBean().setPhone(phone);
        GlobalValue.getInstance().getLoginBean().setPassword(Utils.getMD5(password));
        return Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
    }
}
