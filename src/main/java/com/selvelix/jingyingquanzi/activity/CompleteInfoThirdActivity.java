/*
 * Last step of the flow: it collects a description and, on finish, posts it with the position from
 * the intent through HttpUtils_2 while a non-cancellable loading dialog is shown. On success it
 * updates the cached login bean, moves on and broadcasts the shared finish action. That broadcast
 * closes this screen and any earlier flow screens still registered. Skip does the same navigation
 * and broadcast without any request. With byMeetOrParty set, moving on only finishes this screen;
 * otherwise it opens MainActivity.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompleteInfoThirdActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_description;
    private TextView tv_finish;

    private boolean byMeetOrParty = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * The position is always put into the intent, even when empty, so updateUserInfo finds an
     * extra to read.
     */
    public static void actionStart(Context context, String position) {
        Intent intent = new Intent(context, CompleteInfoThirdActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public static void actionStartByMeetOrParty(Context context, String position) {
        Intent intent = new Intent(context, CompleteInfoThirdActivity.class);
        intent.putExtra("byMeetOrParty", true);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete_info_third);

        byMeetOrParty = getIntent().getBooleanExtra("byMeetOrParty", byMeetOrParty);

        initViewAndData();

        registerBroadCast();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("完善资料以获得最佳展示");

        tv_finish = ViewUtils.findViewById(this, R.id.tv_finish);
        tv_finish.setOnClickListener(this);
        // Stays disabled until DescriptionWatcher counts at least 5 characters.
        tv_finish.setAlpha(0.5f);
        tv_finish.setEnabled(false);

        et_description = ViewUtils.findViewById(this, R.id.et_description);
        et_description.addTextChangedListener(new DescriptionWatcher());

        findViewById(R.id.tv_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                // The next screen is started before the finish action is sent. This screen also
                // receives that broadcast, so it finishes in both branches.
                startNextActivity();
                sendBroadcast(new Intent("com.pintu.ganjiang.finish.launch.screen.activity"));
                break;
            case R.id.tv_finish:
                updateUserInfo();
                break;
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request from the position the second step passed through the intent and the
     * current description. It leaves the screen open when the request fails, so the user can tap
     * finish again.
     */
    private void updateUserInfo() {
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在更新个人资料...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        // Being non-cancellable keeps the user from dismissing the dialog and tapping again while
        // the request is pending.
        loadingDialog.setCancelable(false);

        final Map<String, Object> paramsMap = new HashMap<>();
        // The single position is wrapped in a list and sent as a JSON array. After a skipped
        // second step, that array holds one empty string.
        final ArrayList<String> positions = new ArrayList<>();
        positions.add(getIntent().getStringExtra("position"));
        paramsMap.put("position", new JSONArray(positions));
        paramsMap.put("description", et_description.getText().toString());

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://app.example/app/user/update", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                // On failure the dialog is dismissed and the server message is shown, but nothing
                // is cached and no navigation happens.
                loadingDialog.dismiss();
                ToastUtils.showToast(msg);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);

                ToastUtils.showToast("资料更新成功");

                //更新本地存储的用户资料
                GlobalValue.getInstance().getLoginBean().setPosition(positions);
                // The description is read back from paramsMap rather than the field, so the cache
                // matches what was sent even if the text changed during the request.
                GlobalValue.getInstance().getLoginBean().setDescription((String) paramsMap.get("description"));

                loadingDialog.dismiss();

                // Same order as skip: navigate first, then broadcast the finish action, which also
                // closes this activity.
                CompleteInfoThirdActivity.this.startNextActivity();
                CompleteInfoThirdActivity.this.sendBroadcast(new Intent("com.pintu.ganjiang.finish.launch.screen.activity"));
            }
        });
    }

    private void registerBroadCast() {
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.launch.screen.activity");

        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * With byMeetOrParty set, this only finishes here, and the finish broadcast closes the earlier
     * steps. Otherwise MainActivity is opened.
     */
    private void startNextActivity() {
        if (byMeetOrParty) {
            finish();
        } else {
            MainActivity.actionStart(this);
        }
    }

    private class DescriptionWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the position field on the second step: cap the text at 30 characters
            // through a re-entrant setText and move the cursor to the end.
            if (s.length() > 30) {
                s = s.subSequence(0, 30);
                et_description.setText(s.toString());
                et_description.setSelection(et_description.length());
            }
            // For example, 4 characters leaves finish disabled, while 5 to 30 enables it.
            if (s.length() < 5) {
                tv_finish.setAlpha(0.5f);
                tv_finish.setEnabled(false);
            } else {
                tv_finish.setAlpha(1f);
                tv_finish.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
