package com.selvelix.jingyingquanzi.accounts;

import static com.selvelix.jingyingquanzi.accounts.Flow.click;
import static com.selvelix.jingyingquanzi.accounts.Flow.next;
import static com.selvelix.jingyingquanzi.accounts.Flow.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.LaunchScreenActivity;
import com.selvelix.jingyingquanzi.activity.LoginActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.activity.SignUpActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.service.GetAllCityService;
import com.selvelix.jingyingquanzi.service.GetAllExpertiseService;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 1 (start) and 2 (log in). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastRecorder.class, instrumentedPackages = "com.github.johnpersano.supertoasts")
public class StartAndLoginTest {

    @Before
    public void setUp() throws Exception {
        Flow.begin();
    }

    @Test
    public void guestChoosesSignInSignUpOrBrowse() {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        click(launch, R.id.ll_sign_in_launch);
        next(launch, LoginActivity.class);
        click(launch, R.id.tv_sign_up_launch);
        next(launch, SignUpActivity.class);
        click(launch, R.id.ll_discover_launch);
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void savedLoginSignsInByItself() {
        String phone = Flow.newMember();
        saveLogin(phone, Utils.getMD5(Flow.PW));
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        assertTrue(StubBackend.waitFor(launch::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertEquals("测试会员", GlobalValue.getInstance().getLoginBean().getName());
        // the city and expertise loads start with it
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent second = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GetAllCityService.class.getName(), first.getComponent().getClassName());
        assertEquals(GetAllExpertiseService.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void savedLoginWithStalePasswordIsDropped() {
        saveLogin(Flow.newMember(), Utils.getMD5("old-password"));
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        assertTrue(waitToast("密码不正确"));
        assertFalse(launch.isFinishing());
        assertFalse(GlobalValue.getInstance().getLoginBean().isLogin());
    }

    @Test
    public void logInOpensMainAndKeepsTheLogin() {
        String phone = Flow.newMember();
        LoginActivity login = Flow.logIn(phone, Flow.PW);
        assertTrue(waitToast("登录成功"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        LoginBean saved = GlobalValue.getInstance().getLoginBean();
        assertTrue(saved.isLogin());
        assertEquals(phone, saved.getPhone());
        assertEquals(Utils.getMD5(Flow.PW), saved.getPassword());
    }

    @Test
    public void logInMistakes() {
        LoginActivity login = Flow.logIn("", Flow.PW);
        assertEquals("请输入手机号", Flow.lastToast());
        Flow.type(login, R.id.et_account, "1380000000");
        click(login, R.id.tv_sign_in);
        assertEquals("请输入正确的手机号", Flow.lastToast());
        Flow.type(login, R.id.et_account, StubBackend.newPhone());
        click(login, R.id.tv_sign_in);
        assertTrue(waitToast("此号码未注册"));
        Flow.type(login, R.id.et_account, Flow.newMember());
        Flow.type(login, R.id.et_password, "wrong-pass");
        click(login, R.id.tv_sign_in);
        assertTrue(waitToast("密码不正确"));
        assertFalse(GlobalValue.getInstance().getLoginBean().isLogin());
    }

    private static void saveLogin(String phone, String md5Password) {
        GlobalValue.getInstance().setLoginBean(new LoginBean());
        GlobalValue.getInstance().getLoginBean().setIsLogin(true);
        GlobalValue.getInstance().getLoginBean().setPhone(phone);
        GlobalValue.getInstance().getLoginBean().setPassword(md5Password);
    }
}
