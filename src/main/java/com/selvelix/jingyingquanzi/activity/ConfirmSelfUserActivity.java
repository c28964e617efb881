/*
 * Lets the logged-in user confirm or edit their name and position, and optionally pick a new
 * avatar, before moving on to an invite or party-join flow. It is launched through
 * actionStartByMeet or actionStartByParty, and their "type" extra chooses the title, the button
 * text and which screen opens after a successful submit. The fields are prefilled from the global
 * login bean. A TextWatcher on each field keeps b_name and b_positon in step, and setBtnEnable
 * enables the submit button only while both are true. Submitting posts the edited values, copies
 * them into the login bean on success and forwards the launch extras to the next activity.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.ChooseAvatarDialogFragment;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.service.UploadAvatarService;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmSelfUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values for the "type" extra. initViewAndData defaults it to -1 when it is missing, which
     * takes the party branch for the title and button text but matches no case in onSucceed, so
     * nothing opens after submit.
     */
    private static final int TYPE_MEET = 0;
    private static final int TYPE_PARTY = 1;
    private int type;

    /**
     * Track whether et_name and et_position are non-empty; both must be true for the submit button
     * to be enabled.
     */
    private boolean b_name = false;
    private boolean b_positon = false;


    private TextView tv_title;
    private ImageView iv_avatar;
    private EditText et_name;//姓名
    private EditText et_position;//职务
    private TextView tv_phone;//手机号
    private TextView tv_invite;//开始邀请\前往申请

    private ChooseAvatarDialogFragment chooseAvatarDialogFragment;
    /**
     * Closes this screen when the action registered in registerReceiver is broadcast, so code
     * elsewhere can dismiss it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Meet launcher: price is stored as a String extra here, and onSucceed reads it back with
     * getStringExtra.
     */
    public static void actionStartByMeet(Context context, String url, String name, String price, String targetUserId) {
        Intent intent = new Intent(context, ConfirmSelfUserActivity.class);
        intent.putExtra("type", TYPE_MEET);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        intent.putExtra("targetUserId", targetUserId);
        context.startActivity(intent);
    }

    /**
     * Party launcher: price is stored as an int extra here, so onSucceed reads it with getIntExtra
     * and falls back to 0 if it is missing.
     */
    public static void actionStartByParty(Context context, String name, int price, String partyId, String partyTime, String partyLocation) {
        Intent intent = new Intent(context, ConfirmSelfUserActivity.class);
        intent.putExtra("type", TYPE_PARTY);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        intent.putExtra("partyId", partyId);
        intent.putExtra("partyTime", partyTime);
        intent.putExtra("partyLocation", partyLocation);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_self_info);
        initViewAndData();
        // Registered after the views exist and paired with unregisterReceiver in onDestroy.
        registerReceiver();
    }

    @Override
    protected void initViewAndData() {
        type = getIntent().getIntExtra("type", -1);
        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        iv_avatar = ViewUtils.findViewById(this, R.id.iv_avatar);
        iv_avatar.setOnClickListener(this);
        tv_invite = ViewUtils.findViewById(this, R.id.tv_invite);
        tv_invite.setOnClickListener(this);

        et_name = ViewUtils.findViewById(this, R.id.et_name);
        // Attached before the prefill, so setText below already runs the watcher; tv_invite must
        // be looked up before this point because the watcher calls setBtnEnable.
        et_name.addTextChangedListener(new ConfirmSelfUserWatcher(et_name.getId()));
        String loginName = GlobalValue.getInstance().getLoginBean().getName();
        // Only a non-blank login name is copied in, and the cursor is then moved to the end of it.
        if (!StringUtils.isBlank(loginName)) {
            et_name.setText(loginName + "");
            et_name.setSelection(et_name.getText().toString().length());

        }
        if (et_name.getText().toString().length() > 0) {
            b_name = true;
        }

        et_position = ViewUtils.findViewById(this, R.id.et_position);
        et_position.addTextChangedListener(new ConfirmSelfUserWatcher(et_position.getId()));
        // Only the first entry of the stored position list is shown and can be edited.
        if (GlobalValue.getInstance().getLoginBean().getPosition() != null && GlobalValue.getInstance().getLoginBean().getPosition().size() > 0) {
            et_position.setText(GlobalValue.getInstance().getLoginBean().getPosition().get(0));
            et_position.setSelection(et_position.getText().toString().length());

        }
        if (et_position.getText().toString().length() > 0) {
            b_positon = true;
        }

        tv_phone = ViewUtils.findViewById(this, R.id.tv_phone);
        if (GlobalValue.getInstance().getLoginBean().getPhone() != null) {
            tv_phone.setText(GlobalValue.getInstance().getLoginBean().getPhone());
        }

        iv_avatar = ViewUtils.findViewById(this, R.id.iv_avatar);
        // The tag holds the avatar URL that was last loaded, so the image is only requested again
        // when the bean's avatar differs from it.
        if (iv_avatar.getTag() == null || !iv_avatar.getTag().equals(GlobalValue.getInstance().getLoginBean().getAvatar())) {
            ImageLoader.getInstance().displayImage(GlobalValue.getInstance().getLoginBean().getAvatar(), iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            iv_avatar.setTag(GlobalValue.getInstance().getLoginBean().getAvatar());
        }

        findViewById(R.id.tv_back).setOnClickListener(this);
        if (type == TYPE_MEET) {
            tv_title.setText("预 约");
            tv_invite.setText("开始邀请");
        } else {
            tv_title.setText("加入聚会");
            tv_invite.setText("前往申请");
        }
        // Sets the starting button state from the prefill. For example, a prefilled name with no
        // position gives alpha 0.5 and a disabled button.
        setBtnEnable();
    }

    /**
     * The alpha of 1.0 versus 0.5 is the visible cue that matches the enabled state.
     */
    private void setBtnEnable() {
        if (b_name && b_positon) {
            tv_invite.setAlpha(1.0f);
            tv_invite.setEnabled(true);
        } else {
            tv_invite.setAlpha(0.5f);
            tv_invite.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // The dialog fragment is created once and reused, but its callback is replaced on
                // every tap.
                if (chooseAvatarDialogFragment == null) {
                    chooseAvatarDialogFragment = ChooseAvatarDialogFragment.newInstance();
                }
                chooseAvatarDialogFragment.setOnPicCallBack(new ChooseAvatarDialogFragment.OnPicCallBack() {
                    @Override
                    public void onPicCallBack(Uri picUri) {
                        UploadAvatarService.actionStart(ConfirmSelfUserActivity.this, Utils.getPath(ConfirmSelfUserActivity.this, picUri), false);
                        ImageLoader.getInstance().displayImage("file://" + Utils.getPath(ConfirmSelfUserActivity.this, picUri), iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
                        // Choosing an avatar does not change either flag; this only re-applies the
                        // current button state.
                        setBtnEnable();
                    }
                });
                chooseAvatarDialogFragment.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.tv_invite:
                updateUserInfo();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }


    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.add.meet");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void updateUserInfo() {
        // Both broadcasts are sent before the request and whatever its outcome; the comment on the
        // second says it submits the chosen avatar.
        sendBroadcast(new Intent("com.pintu.ganjiang.finish.update.self.user.info"));
        sendBroadcast(new Intent("com.pintu.ganjiang.update.avatar"));//提交已选的头像
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("name", et_name.getText().toString());
        // start from a fresh list so repeated submits don't accumulate entries
        positions = new ArrayList<>();
        positions.add(et_position.getText().toString());
        // Position is sent as a one-element JSON array, e.g. "Manager" becomes ["Manager"].
        paramsMap.put("position", new JSONArray(positions));
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://app.example/app/user/update", new JSONObject(paramsMap),
                new HttpRequestCallBack() {
                    @Override
                    public void onFailed(int errorType, int errorCode, String msg) {
                        // On failure the server message is shown and the screen stays open, so the
                        // user can submit again.
                        super.onFailed(errorType, errorCode, msg);
                        ToastUtils.showToast(msg);
                    }

                    @Override
                    public void onSucceed(JSONObject jsonObject) {
                        super.onSucceed(jsonObject);
                        // The login bean is updated only after the server accepts the change,
                        // using the same positions list that was sent.
                        GlobalValue.getInstance().getLoginBean().setName((String) paramsMap.get("name"));
                        GlobalValue.getInstance().getLoginBean().setPosition(positions);
                        // The launch intent is read again here, so the extras passed to the next
                        // screen are exactly the ones this screen was started with.
                        switch (getIntent().getIntExtra("type", -1)) {
                            case TYPE_MEET:
                                // Forwards the four meet extras unchanged to EditInviteActivity.
                                EditInviteActivity.actionStart(ConfirmSelfUserActivity.this, getIntent().getStringExtra("url"), getIntent().getStringExtra("name"), getIntent().getStringExtra("price"), getIntent().getStringExtra("targetUserId"));
                                break;
                            case TYPE_PARTY:
                                // The party path passes JoinPartyActivity.HAS_NO_SUMMIT plus the
                                // party extras, with price read as an int.
                                JoinPartyActivity.actionStart(ConfirmSelfUserActivity.this, JoinPartyActivity.HAS_NO_SUMMIT, getIntent().getStringExtra("name"), getIntent().getIntExtra("price", 0), getIntent().getStringExtra("partyId"), getIntent().getStringExtra("partyTime"), getIntent().getStringExtra("partyLocation"));
                                break;
                        }
                    }
                });
    }

    /**
     * Holds the list most recently built by updateUserInfo; onSucceed stores this same instance in
     * the login bean.
     */
    private ArrayList<String> positions = new ArrayList<>();

    /**
     * Each field gets its own instance, keyed by the view id passed in, so one class can update
     * the right flag.
     */
    private class ConfirmSelfUserWatcher implements TextWatcher {
        private int editTextId;

        public ConfirmSelfUserWatcher(int editTextId) {
            this.editTextId = editTextId;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            switch (editTextId) {
                case R.id.et_name:
                    // Any non-empty text sets the flag, so text made only of spaces counts as
                    // filled here, unlike the isBlank check used for the prefill.
                    if (charSequence.length() > 0) {
                        b_name = true;
                    } else {
                        b_name = false;
                    }
                    break;
                case R.id.et_position:
                    if (charSequence.length() > 0) {
                        b_positon = true;
                    } else {
                        b_positon = false;
                    }
                    break;
            }
            // Called on every change so the button follows both fields.
            setBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
