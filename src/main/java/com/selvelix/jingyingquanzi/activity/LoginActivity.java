/*
 * Lets the user sign in with an 11-digit phone number and a password, from either the sign-in
 * button or the keyboard's Done action on the password field. The password is MD5-hashed before
 * being posted; on success the phone and hash are stored in a fresh GlobalValue login bean, the
 * location is uploaded, the next screen is chosen and a finish broadcast closes both the launch
 * screen and this activity. The byMeetOrParty extra changes where the user ends up: back at the
 * caller instead of MainActivity, and it is passed on to sign-up.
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
 * 登录的界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_account;
    private EditText et_password;
    private TextView tv_title;
    /**
     * False unless started through actionStartByMeetOrParty; it controls both sign-up routing and
     * startNextActivity.
     */
    private boolean byMeetOrParty = false;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets the extra read in onCreate, so after login this activity just finishes and returns to
     * the caller.
     */
    public static void actionStartByMeetOrParty(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("byMeetOrParty", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // Falls back to the field's false default when the extra is absent.
        byMeetOrParty = getIntent().getBooleanExtra("byMeetOrParty", byMeetOrParty);
        initViewAndData();
        registerBroadCast();
    }

    @Override
    protected void initViewAndData() {

        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_title.setText("菁英 · 登录");

        et_account = ViewUtils.findViewById(this, R.id.et_account);
        et_password = ViewUtils.findViewById(this, R.id.et_password);


        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action is handled; returning false for other actions lets the
                // editor apply its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    String account = et_account.getText().toString();
                    String password = et_password.getText().toString();

                    // Mirrors the checks in onClick: blank or non-11-character phone numbers are
                    // rejected locally, e.g. a 7-digit entry shows the format toast and sends
                    // nothing.
                    if (StringUtils.isBlank(account)) {
                        ToastUtils.showToast("请输入手机号");
                        return true;
                    }

                    if (account.length() != 11) {
                        ToastUtils.showToast("请输入正确的手机号");
                        return true;
                    }

                    // The password is not checked here; a blank one is still sent, and the
                    // server's 1002 reply is turned into a prompt to enter it.
                    login(account, password);

                    return true;
                }


                return false;
            }
        });

        findViewById(R.id.tv_sign_in).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.tv_sign_up).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String account = null;
        String password = null;
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_sign_up:
                // The flag is passed on so sign-up follows the same return behaviour; this screen
                // is closed either way.
                if (byMeetOrParty) {
                    SignUpActivity.actionStartByMeetOrParty(this);
                } else {
                    SignUpActivity.actionStart(this);
                }
                finish();
                break;
            case R.id.tv_sign_in:
                account = et_account.getText().toString();
                password = et_password.getText().toString();

                // Same validation as the Done action; break leaves the switch without calling
                // login.
                if (StringUtils.isBlank(account)) {
                    ToastUtils.showToast("请输入手机号");
                    break;
                }

                if (account.length() != 11) {
                    ToastUtils.showToast("请输入正确的手机号");
                    break;
                }

                login(account, password);

                break;
            case R.id.tv_forget_password:
                ForgetPasswordActivity.actionStart(this);
                break;
            default:
                break;
        }
    }

    private void login(final String account, final String rawPassword) {

        // The dialog cannot be cancelled, which blocks repeated taps while the request runs; both
        // callbacks dismiss it.
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在登录...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);

        // Only the hash is sent and later stored; rawPassword is kept just to tell a blank entry
        // from a wrong one.
        final String password = Utils.getMD5(rawPassword);

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("phone", account);
        paramsMap.put("password", password);

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app.example/app/user/signIn", new JSONObject(paramsMap), new HttpRequestCallBack() {

            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                switch (errorCode) {
                    case 1001:
                        ToastUtils.showToast("此号码未注册");
                        break;
                    case 1002:
                        // A 1002 reply with an empty entry means no password was typed, so the
                        // user is asked for one rather than told it is wrong.
                        if (StringUtils.isBlank(rawPassword)) {
                            ToastUtils.showToast("请输入密码");
                        } else {
                            ToastUtils.showToast("密码不正确");
                        }
                        break;
                    case 1004:
                        ToastUtils.showToast("该账户被冻结，请联系客服");
                        break;
                    // Beta accounts are sent to the reset-password screen as well as shown the
                    // message.
                    case 1005:
                        ToastUtils.showToast("尊贵的内测用户，您的账号信息已由工作人员录入完毕，请重新设置密码完成登录");
                        ForgetPasswordActivity.actionStart(LoginActivity.this);
                        break;
                    case 2001:
                        ToastUtils.showToast("请输入正确的手机号");
                        break;
                    default:
                        ToastUtils.showToast(msg);
                        break;
                }

                // Any failure, including errorCode 0, clears the saved login; unlike the launch
                // screen there is no exemption for network errors.
                GlobalValue.getInstance().getLoginBean().setIsLogin(false);
                GlobalValue.getInstance().getLoginBean().setPhone("");
                GlobalValue.getInstance().getLoginBean().setPassword("");
                loadingDialog.dismiss();
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);

                ToastUtils.showToast("登录成功");
                // A new bean drops any fields from an earlier session before the phone, the hashed
                // password and the parsed response fill it.
                GlobalValue.getInstance().setLoginBean(new LoginBean());
                GlobalValue.getInstance().getLoginBean().setIsLogin(true);
                GlobalValue.getInstance().getLoginBean().setPhone(account);
                GlobalValue.getInstance().getLoginBean().setPassword(password);
                JSONParser.LoginParser(jsonObject);
                // Dismissed before navigating so the dialog is not left over the screens that
                // follow.
                loadingDialog.dismiss();

                //更新经纬度到服务器
                upLoadCoordinate();
                // startNextActivity either opens MainActivity or just finishes; in the first case
                // this activity stays open until the broadcast below reaches its own receiver.
                startNextActivity();
                //连接到融云
                Utils.connectToRY();

                // Received by LaunchScreenActivity and by this activity's receiver, so both
                // screens close.
                sendBroadcast(new Intent("com.pintu.ganjiang.finish.launch.screen.activity"));
            }
        });
    }

    /**
     * 更新用户位置信息
     */
    private void upLoadCoordinate(){
        //登陆成功后更新经纬度
        Map<String, Object> paramsMap = new HashMap<>();
        // Double.MIN_VALUE marks an unknown position; without both values the update goes out with
        // an empty body.
        if (GlobalValue.getInstance().getLat() != Double.MIN_VALUE && GlobalValue.getInstance().getLng() != Double.MIN_VALUE){
            ArrayList<Object> coordinate = new ArrayList<>();
            // Longitude first, so lat 39.9 and lng 116.4 become [116.4, 39.9].
            coordinate.add(GlobalValue.getInstance().getLng());
            coordinate.add(GlobalValue.getInstance().getLat());
            paramsMap.put("coordinate",new JSONArray(coordinate));
        }
        // The reply is ignored apart from the base callback handling.
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://app.example/app/user/update", new JSONObject(paramsMap), new HttpRequestCallBack() {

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

    private void registerBroadCast() {
        // Listens for the same action it sends on success, which is how it closes itself after
        // opening MainActivity.
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.launch.screen.activity");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    //广播接收者
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void startNextActivity() {
        // From a meet or party flow the caller is already underneath, so finishing returns there;
        // otherwise MainActivity is started on top.
        if (byMeetOrParty) {
            finish();
        } else {
            MainActivity.actionStart(this);
        }
    }
}
