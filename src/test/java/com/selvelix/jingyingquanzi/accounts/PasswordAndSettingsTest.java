/*
 * Robolectric tests that drive the account screens through their views against the stub backend: a
 * seeded member resetting the password, a password change from settings, the settings toggles and
 * sign-out, and the contact actions. Before each test, setUp resets the shared app helpers and
 * registers a fresh member whose phone the tests sign in with. Screens are reached by clicking,
 * then taking the activity the previous one started. Outcomes are checked through recorded toasts,
 * the app-wide login state and the member as the server keeps it.
 */
package com.selvelix.jingyingquanzi.accounts;

import static com.selvelix.jingyingquanzi.accounts.Flow.*;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static com.selvelix.jingyingquanzi.support.Toasts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.support.ToastRecorder;
import com.selvelix.jingyingquanzi.utils.Utils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Jobs 6 (reset a forgotten password), 7 (change it), 8 (settings) and 9 (contact us). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastRecorder.class, instrumentedPackages = "com.github.johnpersano.supertoasts")
public class PasswordAndSettingsTest {
    /**
     * Phone of the member registered for this test in setUp.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        begin();
        phone = newMember();
    }

    @Test
    public void betaMemberResetsThePassword() throws Exception {
        // the seeded beta member must set a password first: log-in answers 1005 and opens the reset screen
        LoginActivity login = logIn(StubServer.BETA_PHONE, "whatever");
        assertTrue(waitToast("尊贵的内测用户，您的账号信息已由工作人员录入完毕，请重新设置密码完成登录"));
        ForgetPasswordActivity reset = next(login, ForgetPasswordActivity.class);
        type(reset, R.id.et_account, StubServer.BETA_PHONE);
        click(reset, R.id.tv_get_verify_code);
        assertTrue(waitToast("获取验证码成功，请留意手机短信"));
        // The code typed is the one the stub backend last issued to this phone, so the reset
        // passes verification.
        type(reset, R.id.et_verify_code, StubBackend.lastCode(StubServer.BETA_PHONE));
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password_confirm, "newpass2");
        click(reset, R.id.tv_sign_up);
        // Checked with lastToast, not waitToast, since the mismatch is reported at once, before
        // any request.
        assertEquals("两次密码不同，请重新输入", lastToast());
        type(reset, R.id.et_password_confirm, "newpass1");
        click(reset, R.id.tv_sign_up);
        assertTrue(waitToast("密码设置成功"));
        assertTrue(reset.isFinishing());
        // Signs in on the server with the new password to confirm the reset reached it.
        onServer(StubServer.BETA_PHONE, "newpass1");
    }

    @Test
    public void passwordIsChangedFromSettings() throws Exception {
        SettingActivity setting = settings();
        click(setting, R.id.ll_edit_password);
        EditPasswordActivity edit = next(setting, EditPasswordActivity.class);
        type(edit, R.id.et_old_password, PW);
        click(edit, R.id.tv_edit_password);
        assertEquals("请填写完整", lastToast()); // no empty new password is sent
        type(edit, R.id.et_old_password, "not-mine");
        type(edit, R.id.et_new_password, "changed1");
        type(edit, R.id.et_new_password_confirm, "changed1");
        click(edit, R.id.tv_edit_password);
        assertTrue(waitToast("密码错误"));
        type(edit, R.id.et_old_password, PW);
        click(edit, R.id.tv_edit_password);
        assertTrue(waitToast("密码修改成功"));
        // The stored login keeps the MD5 of the new password, the same form onServer sends.
        assertEquals(Utils.getMD5("changed1"), GlobalValue.getInstance().getLoginBean().getPassword());
        onServer(phone, "changed1");
    }

    @Test
    public void settingsNotificationsUpdateCheckAndSignOut() {
        SettingActivity setting = settings();
        CheckBox notifications = setting.findViewById(R.id.cb_noification_setting);
        // Notifications start enabled, and one click turns the global flag off.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(GlobalValue.getInstance().isNotificate());

        click(setting, R.id.ll_check_update);
        assertTrue(waitToast("当前已为最新版本"));

        click(setting, R.id.tv_sign_out);
        // Sign-out finishes the screen only after its request, so the test polls for that before
        // reading the result code.
        assertTrue(StubBackend.waitFor(setting::isFinishing));
        assertEquals(SettingActivity.SIGN_OUT, shadowOf(setting).getResultCode());
        assertFalse(GlobalValue.getInstance().getLoginBean().isLogin());
        // Signing out clears the login flag and sets the stored password to an empty string.
        assertEquals("", GlobalValue.getInstance().getLoginBean().getPassword());
    }

    @Test
    public void contactUsMailsOrDials() {
        MainActivity main = signedIn(phone);
        click(main, R.id.tv_contact_us);
        ContactUsActivity contact = next(main, ContactUsActivity.class);
        click(contact, R.id.ll_emaill);
        Intent mail = shadowOf(contact).getNextStartedActivity();
        // The mail row starts a SENDTO intent with a mailto address, and the phone row starts a
        // DIAL intent with a tel number.
        assertEquals(Intent.ACTION_SENDTO + " mailto:service@app.example", mail.getAction() + " " + mail.getData());
        click(contact, R.id.ll_phone);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
        // a device with no mail or dialer app
        shadowOf(contact.getApplication()).checkActivities(true);
        click(contact, R.id.ll_emaill);
        // With activity checking on, neither intent resolves, so each click shows a toast instead
        // of starting anything.
        assertEquals("没有可以发送邮件的应用", lastToast());
        click(contact, R.id.ll_phone);
        assertEquals("没有可以拨号的应用", lastToast());
    }

    /**
     * Signs in through the screens, then opens settings from the main screen.
     */
    private SettingActivity settings() {
        MainActivity main = signedIn(phone);
        click(main, R.id.tv_setting);
        return next(main, SettingActivity.class);
    }
}
