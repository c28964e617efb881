/*
 * Lets a user reset a password by phone. One button asks the server to text a verification code;
 * another sends the phone, code and new password, and closes the screen on success. onCreate binds
 * the views, attaches a countdown helper to the code button and registers a broadcast receiver
 * that also closes the screen; onDestroy unregisters it. Input is checked locally before each
 * POST, and server failures become toasts, with specific error codes replaced by fixed messages.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.CountDownButtonHelper;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title;
    private TextView tv_sign_up;
    private EditText et_account;
    private EditText et_verify_code;
    private EditText et_password;
    private EditText et_password_confirm;
    private TextView tv_get_verify_code;
    /**
     * Created in onCreate after the views are bound, and started only when the code request
     * succeeds, so the countdown never runs after a failed send.
     */
    private CountDownButtonHelper countDownButtonHelper;

    /**
     * Launch helper; this screen reads no intent extras.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViewAndData();
        // Must follow initViewAndData, because before it tv_get_verify_code is still null and the
        // helper would be bound to nothing.
        countDownButtonHelper = CountDownButtonHelper.getInstance(tv_get_verify_code);
        // Paired with unregisterReceiver in onDestroy. The receiver field is already set here
        // because field initializers run when the activity object is constructed, before onCreate.
        registerBroadCast();
    }

    @Override
    protected void initViewAndData() {

        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title= ViewUtils.findViewById(this,R.id.tv_title);
        tv_title.setText("重 设 密 码");
        et_account = ViewUtils.findViewById(this,R.id.et_account);
        et_verify_code = ViewUtils.findViewById(this,R.id.et_verify_code);
        et_password = ViewUtils.findViewById(this,R.id.et_password);
        et_password_confirm = ViewUtils.findViewById(this,R.id.et_password_confirm);
        tv_sign_up = ViewUtils.findViewById(this,R.id.tv_sign_up);
        tv_sign_up.setOnClickListener(this);
        tv_get_verify_code = ViewUtils.findViewById(this,R.id.tv_get_verify_code);
        tv_get_verify_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_get_verify_code:
                // Reads the account field at click time, so corrections made after a failed
                // attempt are picked up.
                getSignUpVerify(et_account.getText().toString());
                break;
            case R.id.tv_sign_up:
                forgetPassword(et_account.getText().toString(),et_verify_code.getText().toString(),et_password.getText().toString(),et_password_confirm.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: blank fields, then length, then match.
     * Example: "abc12" (5 characters) is rejected by the length check before the confirm field is
     * ever compared, while "abc123" passes it.
     */
    private void forgetPassword(String phone,String verifyCode,String newPassword,String confirmPassword){
        if(StringUtils.isBlank(phone) || StringUtils.isBlank(verifyCode)
                || StringUtils.isBlank(newPassword) || StringUtils.isBlank(confirmPassword)){
            ToastUtils.showToast("请填写完整");
        }else if(newPassword.length() <6){
            ToastUtils.showToast("为了账号安全，请使用6位以上的密码");
        }else if(!newPassword.equals(confirmPassword)){
            ToastUtils.showToast("两次密码不同，请重新输入");
        }else{
            // The non-cancelable loading dialog blocks repeat submissions while the request runs;
            // both callbacks dismiss it.
            final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在找回密码...");
            loadingDialog.show(getSupportFragmentManager(),TAG);
            loadingDialog.setCancelable(false);
            Map<String,String> paramsMap = new HashMap<>();
            paramsMap.put("phone",phone);
            paramsMap.put("verifyCode",verifyCode);
            // Only the result of Utils.getMD5 goes into the request; confirmPassword is used for
            // the local comparison and is never sent.
            paramsMap.put("newPassword", Utils.getMD5(newPassword));
            HttpUtils_2.getInstance(ForgetPasswordActivity.this).sendPostRequest(TAG, "https://app.example/app/user/forgetPasswordFind",
                    new JSONObject(paramsMap),
                    new HttpRequestCallBack() {
                        @Override
                        public void onFailed(int errorType, int errorCode, String msg) {
                            super.onFailed(errorType, errorCode, msg);
                            loadingDialog.dismiss();
                            // Error code 1010 gets a fixed verification-code message; any other
                            // code shows the server's msg unchanged.
                            switch(errorCode){
                                case 1010:
                                    ToastUtils.showToast("验证码错误");
                                    break;
                                default:
                                    ToastUtils.showToast(msg);
                                    break;
                            }
                        }

                        @Override
                        public void onSucceed(JSONObject jsonObject) {
                            super.onSucceed(jsonObject);
                            loadingDialog.dismiss();
                            ToastUtils.showToast("密码设置成功");
                            // Closing returns the user to the screen that launched this one.
                            finish();
                        }
                    });
        }
    }

    private void getSignUpVerify(String phone){
        // After the blank check the number must be exactly 11 characters, so a 10- or 12-character
        // entry never reaches the network.
        if(StringUtils.isBlank(phone) || phone.length() != 11){
            ToastUtils.showToast("请输入正确的手机号");
        }else {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("phone", phone);
            // No loading dialog here, so the button stays clickable while this request is in
            // flight.
            HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://app.example/app/phone/sendVerifyCode",
                    new JSONObject(paramsMap), new HttpRequestCallBack() {
                        @Override
                        public void onFailed(int errorType, int errorCode, String msg) {
                            super.onFailed(errorType, errorCode, msg);
                            // 1011 maps to a fixed message asking the user to wait 60 seconds
                            // between requests; other codes show msg.
                            switch (errorCode) {
                                case 1011:
                                    ToastUtils.showToast("获取验证码太频繁，请间隔60秒");
                                    break;
                                default:
                                    ToastUtils.showToast(msg);
                                    break;
                            }
                        }

                        @Override
                        public void onSucceed(JSONObject jsonObject) {
                            super.onSucceed(jsonObject);
                            ToastUtils.showToast("获取验证码成功，请留意手机短信");
                            // The countdown on the code button starts only after the server
                            // accepted the send.
                            countDownButtonHelper.start();
                        }
                    });
        }
    }


    private void registerBroadCast(){
        // Any broadcast with this action closes the screen.
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.launch.screen.activity");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Must match the registration made in onCreate; leaving it registered would keep the
        // receiver alive past the activity.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
