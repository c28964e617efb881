/*
 * Registers a new account and then signs it in automatically. A verification code is requested by
 * getSignUpVerify, which starts the countdown on the code button only when the server accepts.
 * signUp validates the five fields, posts the MD5-hashed password and, on success, passes the raw
 * password to login, which hashes it itself and fills the GlobalValue login bean. After login it
 * uploads the location, opens the profile-completion screen, connects to RongIM and broadcasts an
 * action this activity also listens for, so it finishes itself along with any other screen
 * registered for it. The byMeetOrParty flag from the launching intent selects which login or
 * completion screen variant is opened.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.CountDownButtonHelper;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private EditText et_inviter;
    private EditText et_password;
    private EditText et_verify_code;
    private EditText et_phone_number;
    private EditText et_name;
    /**
     * Drives the countdown on tv_get_verify_code; created in onCreate after that view exists.
     */
    private CountDownButtonHelper countDownButtonHelper;
    private TextView tv_get_verify_code;
    /**
     * Read from the intent in onCreate and passed on to LoginActivity and
     * CompleteInfoFirstActivity.
     */
    private boolean byMeetOrParty = false;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SignUpActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets the extra read in onCreate; without it the flag keeps its default false.
     */
    public static void actionStartByMeetOrParty(Context context) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("byMeetOrParty", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        byMeetOrParty = getIntent().getBooleanExtra("byMeetOrParty",
                byMeetOrParty);
        initViewAndData();
        // Must follow initViewAndData, because tv_get_verify_code is assigned there and would
        // otherwise be null.
        countDownButtonHelper = CountDownButtonHelper.getInstance(tv_get_verify_code);
        // Paired with the unregister in onDestroy.
        registerBroadCast();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_title.setText("菁英 · 注册");

        tv_get_verify_code = ViewUtils.findViewById(this, R.id.tv_get_verify_code);
        tv_get_verify_code.setOnClickListener(this);
        et_name = ViewUtils.findViewById(this, R.id.et_name);
        et_phone_number = ViewUtils.findViewById(this, R.id.et_phone_number);
        et_verify_code = ViewUtils.findViewById(this, R.id.et_verify_code);
        et_password = ViewUtils.findViewById(this, R.id.et_password);
        et_inviter = ViewUtils.findViewById(this, R.id.et_inviter);
        // The keyboard's Done action on the last field submits the same way as the sign-up button.
        et_inviter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean bRet = false;
                // Returning true consumes Done; other actions return false so the default handling
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signUp(et_phone_number.getText().toString(), et_verify_code.getText().toString(),
                            et_name.getText().toString(), et_password.getText().toString(), et_inviter.getText().toString());
                    bRet = true;
                }
                return bRet;
            }
        });

        findViewById(R.id.tv_get_verify_code).setOnClickListener(this);
        findViewById(R.id.tv_sign_up).setOnClickListener(this);
        findViewById(R.id.tv_sign_in).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_get_verify_code:
                getSignUpVerify(et_phone_number.getText().toString());
                break;
            case R.id.tv_sign_up:
                signUp(et_phone_number.getText().toString(), et_verify_code.getText().toString(),
                        et_name.getText().toString(), et_password.getText().toString(), et_inviter.getText().toString());
                break;
            case R.id.tv_sign_in:
                // The flag is forwarded so the login screen opens its matching variant; this
                // screen then closes.
                if (byMeetOrParty)
                    LoginActivity.actionStartByMeetOrParty(this);
                else
                    LoginActivity.actionStart(this);
                finish();
                break;
        }
    }

    /**
     * 注册的方法
     *
     * @param phone
     * @param verCode
     * @param name
     * @param password
     * @param inviter
     */
    private void signUp(String phone, String verCode, String name, String password, String inviter) {
        // All five fields, including the inviter, must be non-blank; if any is blank only the
        // "fill in completely" toast shows.
        if (!StringUtils.isBlank(phone) && !StringUtils.isBlank(verCode) && !StringUtils.isBlank(name) && !StringUtils.isBlank(password) && !StringUtils.isBlank(inviter)) {
            // Length below 6 is rejected: "12345" fails, "123456" goes on to the request.
            if (password.length() < 6) {
                ToastUtils.showToast("为了账号安全，请输入6位以上的密码");
            } else {
                // The dialog is made non-cancelable so it stays up until one of the callbacks
                // dismisses it.
                final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在注册...");
                loadingDialog.show(getSupportFragmentManager(), TAG);
                loadingDialog.setCancelable(false);
                //进行注册的后台请求
                final Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("phone", phone);
                paramsMap.put("verifyCode", verCode);
                paramsMap.put("name", name);
                // Only the hash is sent here; the raw password stays in the local variable so
                // login can hash it itself.
                paramsMap.put("password", Utils.getMD5(password));
                paramsMap.put("inviter", inviter);

                HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://api.example/app/user/signUp", new JSONObject(paramsMap),
                        new HttpRequestCallBack() {
                            @Override
                            public void onFailed(int errorType, int errorCode, String msg) {
                                super.onFailed(errorType, errorCode, msg);
                                loadingDialog.dismiss();
                                // Server codes map to local messages; any unlisted code shows the
                                // server's own msg.
                                switch (errorCode) {
                                    case 404:
                                        ToastUtils.showToast("邀请人不存在");
                                        break;
                                    // Already registered: this screen is replaced by the login
                                    // screen.
                                    case 1003:
                                        ToastUtils.showToast("该号码已注册，请直接登录");
                                        LoginActivity.actionStart(SignUpActivity.this);
                                        finish();
                                        break;
                                    // Unlike 1003, this screen stays open underneath the password
                                    // reset screen.
                                    case 1005:
                                        ToastUtils.showToast("尊贵的内测用户，您的账号信息已由工作人员录入完毕，请重新设置密码完成登录");
                                        ForgetPasswordActivity.actionStart(SignUpActivity.this);
                                        break;
                                    case 1010:
                                        ToastUtils.showToast("验证码错误");
                                        break;
                                    case 2001:
                                        ToastUtils.showToast("请输入正确的手机号");
                                        break;
                                    default:
                                        ToastUtils.showToast(msg);
                                }
                            }

                            @Override
                            public void onSucceed(JSONObject jsonObject) {
                                super.onSucceed(jsonObject);
                                loadingDialog.dismiss();
                                // Passes the raw password, not the hash, because login applies
                                // getMD5 itself; passing the hash would hash it twice.
                                login(paramsMap.get("phone"), password);
                            }
                        });
            }
        } else {
            ToastUtils.showToast("请填写完整");
        }
    }

    /**
     * 获取注册验证码的方法
     *
     * @param phone
     */
    private void getSignUpVerify(String phone) {
        // Requires exactly 11 characters; a 10- or 12-character entry gets the wrong-number toast
        // and no request is sent.
        if (!StringUtils.isBlank(phone) && phone.length() == 11) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("phone", phone);

            HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/phone/sendVerifyCode", new JSONObject(paramsMap),
                    new HttpRequestCallBack() {
                        @Override
                        public void onFailed(int errorType, int errorCode, String msg) {
                            super.onFailed(errorType, errorCode, msg);
                            // 1011 is the rate-limit reply; any other code shows the server's msg.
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
                            // The countdown starts only on success, so after a failure the button
                            // stays usable for another try.
                            countDownButtonHelper.start();
                        }
                    });
        } else {
            ToastUtils.showToast("请输入正确的手机号");
        }
    }

    /**
     * 登录的方法
     *
     * @param account
     * @param rawPassword
     */
    private void login(final String account, final String rawPassword) {
        // Non-cancelable for the same reason as in signUp; dismissed in both callbacks.
        final LoadingDialog tipsDialog = LoadingDialog.newInstance("注册成功,正在为您自动登录...");
        tipsDialog.show(getSupportFragmentManager(), TAG);
        tipsDialog.setCancelable(false);

        // The hash computed here is both sent and stored in the login bean on success.
        final String password = Utils.getMD5(rawPassword);
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("phone", account);
        paramsMap.put("password", password);

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://api.example/app/user/signIn", new JSONObject(paramsMap),
                new HttpRequestCallBack() {
                    @Override
                    public void onFailed(int errorType, int errorCode, String msg) {
                        super.onFailed(errorType, errorCode, msg);
                        switch (errorCode) {
                            case 1001:
                                ToastUtils.showToast("此号码未注册");
                                break;
                            // The message depends on whether the raw password was blank, since the
                            // server code alone does not tell the two cases apart.
                            case 1002:
                                if (StringUtils.isBlank(rawPassword))
                                    ToastUtils.showToast("请输入密码");
                                else
                                    ToastUtils.showToast("密码不正确");
                                break;
                            case 1004:
                                ToastUtils.showToast("该账户被冻结，请联系客服");
                                break;
                            case 1005:
                                ToastUtils.showToast("尊贵的内测用户，您的账号信息已由工作人员录入完毕，请重新设置密码完成登录");
                                ForgetPasswordActivity.actionStart(SignUpActivity.this);
                                break;
                            case 2001:
                                ToastUtils.showToast("请输入正确的手机号");
                                break;
                            default:
                                ToastUtils.showToast(msg);
                                break;
                        }
                        // Every failure path resets the shared login bean to logged-out with empty
                        // phone and password.
                        GlobalValue.getInstance().getLoginBean().setIsLogin(false);
                        GlobalValue.getInstance().getLoginBean().setPhone("");
                        GlobalValue.getInstance().getLoginBean().setPassword("");
                        tipsDialog.dismiss();
                    }

                    @Override
                    public void onSucceed(JSONObject jsonObject) {
                        super.onSucceed(jsonObject);
                        ToastUtils.showToast("登录成功");
                        // A fresh LoginBean replaces any earlier one before the flags and the
                        // response fields are filled in.
                        GlobalValue.getInstance().setLoginBean(new LoginBean());
                        GlobalValue.getInstance().getLoginBean().setIsLogin(true);
                        GlobalValue.getInstance().getLoginBean().setPhone(account);
                        GlobalValue.getInstance().getLoginBean().setPassword(password);
                        JSONParser.LoginParser(jsonObject);
                        // Runs after the login bean is set because the upload needs a signed-in
                        // session.
                        upLoadCoordinate();//把当前坐标上传
                        // After this the completion screen is started, RongIM is connected and the
                        // broadcast is sent; this activity's own receiver catches that broadcast
                        // and finishes it, so startNextActivity does not call finish.
                        tipsDialog.dismiss();

                        //开始跳到下一个Activity
                        startNextActivity();

                        //连接融云服务器
                        Utils.connectToRY();
                        //登陆成功以后发广播，结束启动界面
                        SignUpActivity.this.sendBroadcast(new Intent("com.pintu.ganjiang.finish.launch.screen.activity"));
                    }
                });
    }

    /**
     * 上传当前的经纬度
     * 需要登录成功以后再做
     */
    private void upLoadCoordinate() {
        final Map<String, Object> paramsMap = new HashMap<String, Object>();
        // Double.MIN_VALUE marks an unknown latitude or longitude; if either is unknown the
        // coordinate key is left out and the body is an empty JSON object.
        if(GlobalValue.getInstance().getLat()!=Double.MIN_VALUE && GlobalValue.getInstance().getLng()!=Double.MIN_VALUE){
            // Order is longitude then latitude, as the list is built.
            ArrayList list = new ArrayList();
            list.add(GlobalValue.getInstance().getLng());
            list.add(GlobalValue.getInstance().getLat());
            paramsMap.put("coordinate", new JSONArray(list));
        }

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/user/update", new JSONObject(paramsMap),
                new HttpRequestCallBack() {
                    // Both callbacks only call the base class, so the upload result does not
                    // change this screen.
                    @Override
                    public void onFailed(int errorType, int errorCode, String msg) {
                        super.onFailed(errorType, errorCode, msg);
                    }

                    @Override
                    public void onSucceed(JSONObject jsonObject) {
                        super.onSucceed(jsonObject);
                    }
                });
    }

    /**
     * 注册一个广播接收器，用来结束启动界面
     */
    private void registerBroadCast() {
        // Same action string that login's success broadcasts, so that broadcast closes this screen
        // too.
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.launch.screen.activity");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Initialized with the instance, so it is non-null by the time onCreate registers it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Every instance that completed onCreate registered this receiver, so unregistering it
        // here is balanced.
        unregisterReceiver(broadcastReceiver);//注销广播
        super.onDestroy();
    }

    /**
     * 注册登录成功之后启动下一个Activity
     */
    private void startNextActivity() {
        // Chooses the completion screen variant from the flag read in onCreate.
        if (byMeetOrParty) {
            CompleteInfoFirstActivity.actionStartByMeetOrParty(this);
        } else {
            CompleteInfoFirstActivity.actionStart(this);
        }
    }
}
