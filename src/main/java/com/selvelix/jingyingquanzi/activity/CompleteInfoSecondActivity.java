/*
 * Second step of the flow: it collects a position text and passes it to CompleteInfoThirdActivity
 * through the intent, keeping the byMeetOrParty flag. PositionWatcher caps the field at 30
 * characters and enables next only from 5 characters up. Skip sends an empty string instead. The
 * back arrow finishes only this screen, which returns to the first step. A receiver registered in
 * onCreate finishes this screen when the third step broadcasts the shared finish action, and it is
 * unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

public class CompleteInfoSecondActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_next_step;
    private EditText et_postion;

    /**
     * Stays false unless the intent carries the extra, which only actionStartByMeetOrParty adds.
     */
    private boolean byMeetOrParty = false;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, CompleteInfoSecondActivity.class);
        context.startActivity(intent);
    }

    public static void actionStartByMeetOrParty(Context context) {
        Intent intent = new Intent(context, CompleteInfoSecondActivity.class);
        intent.putExtra("byMeetOrParty", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete_info_second);

        byMeetOrParty = getIntent().getBooleanExtra("byMeetOrParty", byMeetOrParty);

        initViewAndData();

        registerBroadCast();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("完善资料以获得最佳展示");

        // Recolors the second step indicator and sets its tick, marking step two as reached in the
        // shared progress layout.
        View v_step_2 = findViewById(R.id.v_step_2);
        v_step_2.setBackgroundColor(getResources().getColor(R.color.key1));

        ImageView iv_step_2 = (ImageView) findViewById(R.id.iv_step_2);
        iv_step_2.setImageResource(R.mipmap.tick);

        tv_next_step = ViewUtils.findViewById(this, R.id.tv_next_step);
        tv_next_step.setOnClickListener(this);
        // Disabled until PositionWatcher sees at least 5 characters.
        tv_next_step.setAlpha(0.5f);
        tv_next_step.setEnabled(false);

        et_postion = ViewUtils.findViewById(this, R.id.et_postion);
        et_postion.addTextChangedListener(new PositionWatcher());

        findViewById(R.id.tv_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                // Skipping still reaches the third screen with an empty position string, which
                // that screen puts into its request if the user submits there.
                startNextActivity("");
                break;
            case R.id.tv_next_step:
                // The text is read at tap time. The watcher keeps it between 5 and 30 characters
                // whenever this button is enabled.
                startNextActivity(et_postion.getText().toString());
                break;
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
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

    private void startNextActivity(String position) {
        if (byMeetOrParty) {
            CompleteInfoThirdActivity.actionStartByMeetOrParty(this, position);
        } else {
            CompleteInfoThirdActivity.actionStart(this, position);
        }
    }

    /**
     * Enforces the input rules for the position field on every edit: it truncates to 30 characters
     * and toggles the next button.
     */
    private class PositionWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Calling setText here re-enters this watcher with the 30-character text, which then
            // passes this check. Assigning s lets the length test below use the truncated value.
            // For example, pasting 35 characters leaves 30, puts the cursor at position 30 and
            // enables next.
            if (s.length() > 30) {
                s = s.subSequence(0, 30);
                et_postion.setText(s.toString());
                et_postion.setSelection(et_postion.length());
            }
            // For example, 4 characters ("abcd") disables next, while 5 ("abcde") enables it.
            if (s.length() < 5) {
                tv_next_step.setAlpha(0.5f);
                tv_next_step.setEnabled(false);
            } else {
                tv_next_step.setAlpha(1f);
                tv_next_step.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
