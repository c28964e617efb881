/*
 * First step of a three-screen profile completion flow: the user picks an avatar, which starts an
 * upload through UploadAvatarService, previews the image and unlocks the next button. Skip and
 * next both open CompleteInfoSecondActivity and pass on the byMeetOrParty flag, so the last screen
 * knows whether to finish or open MainActivity. The back arrow is hidden and the hardware back key
 * is swallowed, so this screen is left only by moving forward. Like the later screens, it
 * registers a receiver in onCreate for a shared action that finishes it, and the third screen
 * sends that action when the flow ends.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.fragment.ChooseAvatarDialogFragment;
import com.selvelix.jingyingquanzi.service.UploadAvatarService;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

public class CompleteInfoFirstActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;

    private ImageView iv_avatar;

    private TextView tv_next_step;

    private ChooseAvatarDialogFragment chooseAvatarDialogFragment;

    //是否因加入聚会、聚会申请而启动该Activity
    private boolean byMeetOrParty = false;

    /**
     * Finishes this screen on any broadcast that matches the filter set up in registerBroadCast.
     * It is registered in onCreate and unregistered in onDestroy, and that pairing must hold
     * because unregisterReceiver throws for a receiver that was never registered.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, CompleteInfoFirstActivity.class);
        context.startActivity(intent);
    }

    public static void actionStartByMeetOrParty(Context context) {
        Intent intent = new Intent(context, CompleteInfoFirstActivity.class);
        intent.putExtra("byMeetOrParty", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete_info_first);

        // The plain actionStart adds no extra, so the field's false value is the default in that
        // case.
        byMeetOrParty = getIntent().getBooleanExtra("byMeetOrParty", byMeetOrParty);

        initViewAndData();

        registerBroadCast();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);

        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_title.setText("完善资料以获得最佳展示");

        iv_avatar = ViewUtils.findViewById(this, R.id.iv_avatar);

        findViewById(R.id.tv_upload_pic).setOnClickListener(this);
        findViewById(R.id.tv_skip).setOnClickListener(this);

        tv_next_step = ViewUtils.findViewById(this, R.id.tv_next_step);
        tv_next_step.setOnClickListener(this);
        // Next stays disabled at half opacity until the avatar callback below enables it, so this
        // button is reachable only after a picture is chosen.
        tv_next_step.setAlpha(0.5f);
        tv_next_step.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upload_pic:
                // The dialog is created once and reused; the callback is set again on every tap
                // and replaces the previous one.
                if (chooseAvatarDialogFragment == null) {
                    chooseAvatarDialogFragment = ChooseAvatarDialogFragment.newInstance();
                }
                chooseAvatarDialogFragment.setOnPicCallBack(new ChooseAvatarDialogFragment.OnPicCallBack() {
                    @Override
                    public void onPicCallBack(Uri picUri) {

                        //开启上传头像服务
                        UploadAvatarService.actionStart(CompleteInfoFirstActivity.this, Utils.getPath(CompleteInfoFirstActivity.this, picUri), false);

                        //更新显示头像
                        ImageLoader.getInstance().displayImage("file://" + Utils.getPath(CompleteInfoFirstActivity.this, picUri), iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());

                        tv_next_step.setAlpha(1f);
                        tv_next_step.setEnabled(true);

                    }
                });
                chooseAvatarDialogFragment.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.tv_skip:
                startNextActivity();
                break;
            case R.id.tv_next_step:
                // Only next sends the avatar-update broadcast. Skip moves on without it, even
                // after a picture was picked and its upload started.
                sendBroadcast(new Intent("com.pintu.ganjiang.update.avatar"));
                startNextActivity();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so together with the hidden back arrow the user
        // cannot return to the previous screen from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            return true;

        } else {

            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * Forwards the flag by choosing the matching launcher, since the second screen reads it from
     * its own intent.
     */
    private void startNextActivity() {
        if (byMeetOrParty) {
            CompleteInfoSecondActivity.actionStartByMeetOrParty(this);
        } else {
            CompleteInfoSecondActivity.actionStart(this);
        }
    }

}
