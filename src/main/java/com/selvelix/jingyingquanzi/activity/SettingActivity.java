/*
 * Shows the settings screen with back, edit profile, change password, a manual update check, a
 * notification toggle and sign-out. The toggle reads and writes the notification flag on the
 * GlobalValue singleton, so its state outlives this screen. Sign-out posts to the server and, only
 * on success, clears the shared login bean, disconnects RongIM and finishes with result SIGN_OUT.
 * The caller must open this screen through actionStart, which uses startActivityForResult, to
 * receive that result.
 */
package com.selvelix.jingyingquanzi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置的Activity
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Result code set after a successful sign-out; 1 equals Activity.RESULT_FIRST_USER, so it
     * differs from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int SIGN_OUT = 1;
    private TextView tv_title;
    private CheckBox cb_noification_setting;

    /**
     * 方便启动此Activity的静态方法
     *
     * @param requestCode 用于startActivityForResult方法的requestCode参数的静态标志位
     */
    public static void actionStart(Context context, int requestCode) {
        // The context must be an Activity, because the cast below throws ClassCastException for
        // any other Context.
        Intent intent = new Intent(context, SettingActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_title.setText("设 置");

        findViewById(R.id.tv_sign_out).setOnClickListener(this);
        findViewById(R.id.ll_edit_password).setOnClickListener(this);
        findViewById(R.id.ll_check_update).setOnClickListener(this);
        findViewById(R.id.ll_edit_self_info).setOnClickListener(this);

        // The listener is attached before setChecked, so restoring the stored value can fire
        // onCheckedChanged, which only writes that same value back to GlobalValue.
        cb_noification_setting = ViewUtils.findViewById(this, R.id.cb_noification_setting);
        cb_noification_setting.setOnCheckedChangeListener(this);
        cb_noification_setting.setChecked(GlobalValue.getInstance().isNotificate());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.ll_edit_self_info:
                EditUserInfoActivity.actionStart(this);
                break;
            case R.id.ll_edit_password:
                EditPasswordActivity.actionStart(this);
                break;
            case R.id.ll_check_update:
                // The listener below reports the result; only codes 0, 1 and 3 produce feedback,
                // and any other code shows nothing.
                UmengUpdateAgent.forceUpdate(this);
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int resultCode, UpdateResponse updateResponse) {
                        switch (resultCode) {
                            case 0: //有更新
                                UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateResponse);
                                break;
                            case 1: //无更新
                                ToastUtils.showToast("当前已为最新版本");
                                break;
                            case 3: //连接超时
                                ToastUtils.showToast("连接超时");
                                break;
                        }
                    }
                });
                break;
            case R.id.tv_sign_out:
                SignOut();
                break;
        }
    }

    /**
     * Persists every change straight to the shared GlobalValue flag, with no confirm step.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        GlobalValue.getInstance().setIsNotificate(isChecked);
    }

    /**
     * 注销登录的方法
     */
    private void SignOut() {
        // Empty map, so the sign-out request body is an empty JSON object.
        Map<String, String> paramsMap = new HashMap<String, String>();
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/user/signOut", new JSONObject(paramsMap),
                new HttpRequestCallBack() {
                    @Override
                    public void onFailed(int errorType, int errorCode, String msg) {
                        // On failure nothing local is cleared, so the user stays signed in.
                        super.onFailed(errorType, errorCode, msg);
                    }

                    @Override
                    public void onSucceed(JSONObject jsonObject) {
                        super.onSucceed(jsonObject);
                        // Local state is cleared only after the server confirms, so a failed
                        // request leaves the login bean intact.
                        GlobalValue.getInstance().getLoginBean().setIsLogin(false);
                        GlobalValue.getInstance().getLoginBean().setPhone("");
                        GlobalValue.getInstance().getLoginBean().setPassword("");
                        // 从融云 断开连接的接口 注销时调用
                        RongIM.getInstance().disconnect();
                        // setResult must come before finish so the caller's onActivityResult
                        // receives SIGN_OUT.
                        SettingActivity.this.setResult(SIGN_OUT);
                        finish();
                    }
                });
    }
}
