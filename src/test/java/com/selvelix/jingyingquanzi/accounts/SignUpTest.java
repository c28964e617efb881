/*
 * Robolectric tests of registration from the launch screen: requesting an SMS code and its
 * countdown, mistakes on the form, and signing up followed by the three profile-completion screens
 * with an avatar upload. setUp resets the shared helpers, opens the sign-up screen from the launch
 * screen and takes a fresh phone from the stub backend. In the avatar flow the test answers the
 * gallery and crop requests itself. It also puts the cropped file in place and runs the upload
 * services, since Robolectric only records their start.
 */
package com.selvelix.jingyingquanzi.accounts;

import static com.selvelix.jingyingquanzi.accounts.Flow.*;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static com.selvelix.jingyingquanzi.support.Toasts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.network.uploadService.UploadService;
import com.selvelix.jingyingquanzi.service.UploadAvatarService;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.support.ToastRecorder;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;

import org.json.JSONObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Jobs 3 (SMS code with its countdown), 4 (sign up, then signed in) and 5 (the three profile steps, avatar upload). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToastRecorder.class, instrumentedPackages = "com.github.johnpersano.supertoasts")
public class SignUpTest {
    /**
     * The sign-up screen opened by setUp, shared by each test and fillForm.
     */
    private SignUpActivity signUp;
    private String phone;

    @Before
    public void setUp() throws Exception {
        begin();
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        click(launch, R.id.tv_sign_up_launch);
        signUp = next(launch, SignUpActivity.class);
        // A fresh phone from the stub backend for this test's member.
        phone = StubBackend.newPhone();
    }

    @Test
    public void smsCodeStartsTheCountdown() {
        click(signUp, R.id.tv_get_verify_code);
        // With no phone typed no code is requested, so the toast is already the last one.
        assertEquals("请输入正确的手机号", lastToast());

        type(signUp, R.id.et_phone_number, phone);
        click(signUp, R.id.tv_get_verify_code);
        assertTrue(waitToast("获取验证码成功，请留意手机短信"));
        TextView button = signUp.findViewById(R.id.tv_get_verify_code);
        // The button shows a 60-second countdown and stays disabled while it runs.
        assertEquals("60", button.getText().toString());
        assertFalse(button.isEnabled());
        // Advancing the main looper 61 seconds of virtual time ends the countdown, restoring the
        // button's text and enabling it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void signUpMistakes() {
        click(signUp, R.id.tv_sign_up);
        assertEquals("请填写完整", lastToast());
        // A 5-character password passes the blank check but fails the length rule, while 6
        // characters pass.
        fillForm("abc12");
        click(signUp, R.id.tv_sign_up);
        assertEquals("为了账号安全，请输入6位以上的密码", lastToast());
        type(signUp, R.id.et_password, "abc123");
        // Appending a digit makes the code differ from the one issued, so the server rejects it.
        type(signUp, R.id.et_verify_code, StubBackend.lastCode(phone) + "0");
        click(signUp, R.id.tv_sign_up);
        assertTrue(waitToast("验证码错误"));
    }

    @Test
    public void signUpSignsInThenThreeProfileSteps() throws Exception {
        fillForm("abc123");
        click(signUp, R.id.tv_sign_up);
        assertTrue(waitToast("登录成功"));
        // the stored login is the one the server knows: MD5 of the typed password, once
        assertEquals(Utils.getMD5("abc123"), GlobalValue.getInstance().getLoginBean().getPassword());
        CompleteInfoFirstActivity first = next(signUp, CompleteInfoFirstActivity.class);
        // Next stays disabled until an avatar is set.
        assertFalse(first.findViewById(R.id.tv_next_step).isEnabled());

        // avatar: gallery, then the square crop
        click(first, R.id.tv_upload_pic);
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is added under the activity's class name as its tag.
        DialogFragment chooser = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("CompleteInfoFirstActivity");
        chooser.getView().findViewById(R.id.tv_choose).performClick();
        Intent gallery = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = picture();
        shadowOf(first).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // the crop reads the gallery photo and writes to a file of the app's own; the test puts the cropped picture there
        assertEquals(Uri.fromFile(photo), crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertNotEquals(crop.getData(), cropped);
        Files.copy(photo.toPath(), Paths.get(cropped.getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(first).receiveResult(crop, Activity.RESULT_OK, null);
        // With the cropped file in place, the crop result enables next.
        assertTrue(first.findViewById(R.id.tv_next_step).isEnabled());

        // the upload runs in the background; "next" before it ends still commits the avatar
        runService(UploadAvatarService.class);
        // Each runService consumes started intents up to the matching one, so the services are run
        // in the order they were started.
        runService(UploadService.class);
        click(first, R.id.tv_next_step);
        // Polls until the avatar address is stored in the login, since the upload ends off the
        // main thread.
        assertTrue(StubBackend.waitFor(() -> !StringUtils.isBlank(GlobalValue.getInstance().getLoginBean().getAvatar())));

        CompleteInfoSecondActivity second = next(first, CompleteInfoSecondActivity.class);
        type(second, R.id.et_postion, "短");
        // A one-character position keeps next disabled.
        assertFalse(second.findViewById(R.id.tv_next_step).isEnabled());
        type(second, R.id.et_postion, "某科技公司 产品总监");
        click(second, R.id.tv_next_step);
        CompleteInfoThirdActivity third = next(second, CompleteInfoThirdActivity.class);
        type(third, R.id.et_description, "十年互联网产品经验");
        click(third, R.id.tv_finish);
        assertTrue(waitToast("资料更新成功"));
        // Finishing the last step starts the main screen.
        started(third, MainActivity.class);

        JSONObject saved = onServer(phone, "abc123");
        // The name typed on the sign-up form is the one saved.
        assertEquals("新会员", saved.getString("name"));
        assertEquals(GlobalValue.getInstance().getLoginBean().getAvatar(), saved.getString("avatar"));
        // The saved avatar is the address the upload returned, the same one held in the login.
        assertTrue(saved.getString("avatar").startsWith("http://img.example/upload/"));
        assertEquals("某科技公司 产品总监", saved.getJSONArray("position").getString(0));
        assertEquals("十年互联网产品经验", saved.getString("description"));
    }

    /**
     * Requests a code for the phone and fills every field, using the code the stub backend issued
     * and the seeded member as inviter. Only the password varies between callers.
     */
    private void fillForm(String password) {
        type(signUp, R.id.et_phone_number, phone);
        click(signUp, R.id.tv_get_verify_code);
        assertTrue(waitToast("获取验证码成功，请留意手机短信"));
        type(signUp, R.id.et_name, "新会员");
        type(signUp, R.id.et_verify_code, StubBackend.lastCode(phone));
        type(signUp, R.id.et_password, password);
        type(signUp, R.id.et_inviter, StubServer.SEED_PHONE);
    }
}
