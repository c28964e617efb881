/*
 * Password change screen: the click handler checks the three fields locally, and only when they
 * pass does editPassword post the old and new passwords, each passed through Utils.getMD5, to the
 * server. A non-cancelable loading dialog covers the request and is dismissed in both callbacks.
 * On success the stored login data takes the new hashed password and the screen closes.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;

    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_new_password_confirm;

    public static void actionStart(Context context){
        Intent intent = new Intent(context, EditPasswordActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {

        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_edit_password).setOnClickListener(this);

        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_title.setText("修 改 密 码");
        et_old_password = ViewUtils.findViewById(this, R.id.et_old_password);
        et_new_password = ViewUtils.findViewById(this, R.id.et_new_password);
        et_new_password_confirm = ViewUtils.findViewById(this, R.id.et_new_password_confirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_edit_password:
                // Checks run in order and stop at the first failure: blank old password, blank new
                // password, then new and confirmation differing; a blank confirmation is caught by
                // the last check, since the new password is already known to be non-blank.
                if(StringUtils.isBlank(et_old_password.getText().toString())){
                    ToastUtils.showToast("旧密码不能为空");
                }else if(StringUtils.isBlank(et_new_password.getText().toString())){
                    ToastUtils.showToast("请填写完整");
                }else if(!et_new_password.getText().toString().equals(et_new_password_confirm.getText().toString())){
                    ToastUtils.showToast("两次密码输入不一致");
                } else {
                    editPassword(et_old_password.getText().toString(), et_new_password.getText().toString());
                }
                break;

            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void editPassword(String oldPassword, String newPassword){
        LoadingDialog loadingDialog = LoadingDialog.newInstance("正在修改密码...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);

        // Declared final so the anonymous callback can read the hashed new password from it on
        // success.
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("oldPassword", Utils.getMD5(oldPassword));
        paramsMap.put("newPassword", Utils.getMD5(newPassword));

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app.example/app/user/modifyPassword", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                loadingDialog.dismiss();
                // Code 0 gets a generic server-busy message and 1002 a wrong-password message; any
                // other code shows the server's message.
                switch (errorCode){
                    case 0:
                        ToastUtils.showToast("服务器走神啦~~请待会再试吧");
                        break;
                    case 1002:
                        ToastUtils.showToast("密码错误");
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
                // The hashed value from paramsMap, not the plain text, is stored in the login
                // data, in the same form that was sent to the server.
                GlobalValue.getInstance().getLoginBean().setPassword(paramsMap.get("newPassword"));
                ToastUtils.showToast("密码修改成功");
                finish();
            }
        });

    }
}
