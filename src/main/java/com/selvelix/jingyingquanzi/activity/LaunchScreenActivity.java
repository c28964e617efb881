/*
 * Shows the launch screen and, when a saved login exists, signs in again in the background with
 * the stored phone and password; otherwise it fades in the sign-in, sign-up and discover buttons.
 * A successful silent sign-in writes the login into the shared GlobalValue bean, starts the city
 * and expertise services, uploads the location and moves to MainActivity, while a failure falls
 * back to the buttons. The activity also closes itself when LoginActivity broadcasts the finish
 * action after a manual sign-in, so its receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivityWithOutCancle;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.service.GetAllCityService;
import com.selvelix.jingyingquanzi.service.GetAllExpertiseService;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闪屏界面
 */
public class LaunchScreenActivity extends BaseActivityWithOutCancle implements View.OnClickListener {

    /**
     * Container of the sign buttons; faded in by showLayout and hidden once the silent sign-in
     * succeeds.
     */
    private LinearLayout ll_sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_screen);
        initViewAndData();
        registerBroadCast();
    }

    @Override
    protected void initViewAndData() {
        ll_sign = ViewUtils.findViewById(this, R.id.ll_sign);
        findViewById(R.id.ll_sign_in_launch).setOnClickListener(this);
        findViewById(R.id.tv_sign_up_launch).setOnClickListener(this);
        findViewById(R.id.ll_discover_launch).setOnClickListener(this);
        // The saved login flag picks the path: true tries a silent sign-in, false shows the
        // buttons straight away.
        if (GlobalValue.getInstance().getLoginBean().isLogin()){
            login();
        } else {
            showLayout();
        }
    }

    private void login() {

        // Credentials are taken from the saved bean unchanged; LoginActivity stores the MD5 form
        // of the password there, so no hashing is done here.
        final String account = GlobalValue.getInstance().getLoginBean().getPhone();
        final String password = GlobalValue.getInstance().getLoginBean().getPassword();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", account);
        paramsMap.put("password", password);

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app.example/app/user/signIn", new JSONObject(paramsMap), new HttpRequestCallBack() {

            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                // Each known server code maps to a message: 1001 unregistered number, 1002 wrong
                // password, 1004 frozen account, 1005 pre-loaded beta account that must set a
                // password (which also opens ForgetPasswordActivity), 2001 malformed number; any
                // other code shows the server's own message.
                switch (errorCode) {
                    case 1001:
                        ToastUtils.showToast("此号码未注册");
                        break;
                    case 1002:
                        ToastUtils.showToast("密码不正确");
                        break;
                    case 1004:
                        ToastUtils.showToast("该账户被冻结，请联系客服");
                        break;
                    case 1005:
                        ToastUtils.showToast("尊贵的内测用户，您的账号信息已由工作人员录入完毕，请重新设置密码完成登录");
                        ForgetPasswordActivity.actionStart(LaunchScreenActivity.this);
                        break;
                    case 2001:
                        ToastUtils.showToast("请输入正确的手机号");
                        break;
                    default:
                        ToastUtils.showToast(msg);
                        break;
                }

                // 网络不可用或请求失败（errorCode 0）时保留已保存的登录
                if (errorCode != 0) {
                GlobalValue.getInstance().getLoginBean().setIsLogin(false);
                GlobalValue.getInstance().getLoginBean().setPhone("");
                GlobalValue.getInstance().getLoginBean().setPassword("");
                }
                // Whatever the error, the buttons are faded in so the user can sign in by hand.
                showLayout();
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);

                //启动获取城市服务
                GetAllCityService.actionStart(LaunchScreenActivity.this);
                // Expertise data is fetched next to the city list here and in the fade-in path, so
                // both services start on either branch.
                GetAllExpertiseService.actionStart(LaunchScreenActivity.this);

                // Rewrites the saved login with the same credentials before the response is parsed
                // into the global state.
                GlobalValue.getInstance().getLoginBean().setIsLogin(true);
                GlobalValue.getInstance().getLoginBean().setPhone(account);
                GlobalValue.getInstance().getLoginBean().setPassword(password);
                JSONParser.LoginParser(jsonObject);

                //更新经纬度到服务器
                upLoadCoordinate();
                ll_sign.setVisibility(View.INVISIBLE);
                //连接到融云
                Utils.connectToRY();
                // 开启MainActivity
                MainActivity.actionStart(LaunchScreenActivity.this);
                // Removes the launch screen from the back stack so Back from MainActivity does not
                // return here.
                finish();
            }
        });
    }

    private void showLayout() {

        // Cancels any running fade so a second call restarts it from fully transparent.
        ll_sign.clearAnimation();
        // Alpha goes from 0 to 1 over 3000 ms; fillAfter keeps the final opaque state instead of
        // dropping back when the animation ends.
        Animation animation = new AlphaAnimation(0,1);
        animation.setDuration(3000);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // On the manual path the two data services start only after the three-second fade has
            // completed.
            @Override
            public void onAnimationEnd(Animation animation) {
                //启动获取城市服务
                GetAllCityService.actionStart(LaunchScreenActivity.this);
                GetAllExpertiseService.actionStart(LaunchScreenActivity.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_sign.startAnimation(animation);

    }

    @Override
    public void onClick(View v) {
        // Sign-in and sign-up leave this screen in the stack, where the finish broadcast closes it
        // later; discover goes straight to MainActivity without signing in and finishes this
        // screen.
        switch (v.getId()) {
            case R.id.ll_sign_in_launch:
                LoginActivity.actionStart(this);
                break;
            case R.id.tv_sign_up_launch:
                SignUpActivity.actionStart(this);
                break;
            case R.id.ll_discover_launch:
                MainActivity.actionStart(this);
                finish();
                break;
        }
    }

    private void registerBroadCast() {
        // Same action string LoginActivity sends after a successful sign-in.
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.launch.screen.activity");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    //广播接收者
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Any matching broadcast simply closes this screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            LaunchScreenActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * 更新用户位置信息
     */
    private void upLoadCoordinate(){
        //登陆成功后更新经纬度
        Map<String, Object> paramsMap = new HashMap<>();
        // Double.MIN_VALUE marks an unknown position; the coordinate is added only when both
        // values are known, otherwise the update is posted with an empty JSON body.
        if (GlobalValue.getInstance().getLat() != Double.MIN_VALUE && GlobalValue.getInstance().getLng() != Double.MIN_VALUE){
            // Longitude comes first, e.g. lat 31.2 and lng 121.5 give [121.5, 31.2].
            ArrayList<Object> coordinate = new ArrayList<>();
            coordinate.add(GlobalValue.getInstance().getLng());
            coordinate.add(GlobalValue.getInstance().getLat());
            paramsMap.put("coordinate",new JSONArray(coordinate));
        }
        // Both callbacks only defer to the base class; the result does not affect navigation.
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
}
