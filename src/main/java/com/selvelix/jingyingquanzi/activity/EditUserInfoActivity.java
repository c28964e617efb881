/*
 * Lets the logged-in user edit a name and first position and pick a new avatar, mirroring each
 * change live onto an expert business-card preview. initViewAndData fills the fields from the
 * global login bean. The text watchers then keep three flags (name, position, avatar) in step with
 * the inputs, and setBtnEnable enables saving when any flag is true. Saving posts the name and a
 * one-element position list, and on success copies them back into the login bean. A chosen avatar
 * is handed to a background upload service and its local file is shown at once.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.ChooseAvatarDialogFragment;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.service.UploadAvatarService;
import com.selvelix.jingyingquanzi.utils.KeyBoardUtil;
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
 * 修改资料页面
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;                  //标题
    private EditText et_name;                   //姓名
    private EditText et_position;               //职位
    private ImageView iv_avatar;                //头像
    private TextView tv_save_edit;              //保存
    private TextView tv_expert_name_part1;      //专家名片的姓名1
    private TextView tv_expert_name_part2;      //专家名片的姓名2
    private TextView tv_expert_detail;          //专家名片的简介
    private TextView tv_edit_expert_info;       //完善专家资料
    private TextView tv_expert_position;        //专家名片的职位
    private ImageView iv_expert_avater;         //专家名片的头像
    private ImageView iv_expert_image;          //专家名片的图片
    private FrameLayout fl_parent;              //根部局
    private FrameLayout fl_bottom;              //底部布局
    private LinearLayout ll_name;               //姓名布局，点击弹出键盘
    private LinearLayout ll_position;           //职位布局，点击弹出键盘

    /**
     * The watcher recomputes the name and position flags on each text change, and only the avatar
     * callback sets the avatar flag. setBtnEnable reads just these three to style the save button.
     */
    private boolean b_name = false;             //姓名验证
    private boolean b_position = false;         //职位验证
    private boolean b_avatar = false;           //头像验证

    private ChooseAvatarDialogFragment chooseAvatarDialogFragment;  //选择头像对话框

    private String name;                        //姓名
    private String avatar;                      //头像
    private String description;                 //描述
    /**
     * Reused by every save: it is cleared and refilled with the single current position, then
     * copied into a new list for the login bean on success.
     */
    private ArrayList<String> positions = new ArrayList<>(); //职位

    /**
     * Read from the intent extra in onCreate. When true, both back paths start MainActivity before
     * finishing.
     */
    private boolean isNotification = false;     //是否来自推送过来的通知

    /**
     * 启动该Activity
     * @param context
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 通过通知启动该Activity
     * @param context
     */
    public static void actionStartByNotification(Context context) {
        Intent intent = new Intent(context, EditUserInfoActivity.class);
        // onCreate reads this key with a default of false, so a plain actionStart launch behaves
        // as a normal open.
        intent.putExtra("isNotification", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        isNotification = getIntent().getBooleanExtra("isNotification", false);
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_title.setText("修 改 资 料");
        et_name = ViewUtils.findViewById(this, R.id.et_name);
        // Each watcher stores the id of its own field, so one class serves both inputs and
        // onTextChanged switches on that id.
        et_name.addTextChangedListener(new EditUserInfoWatcher(et_name.getId()));
        et_position = ViewUtils.findViewById(this, R.id.et_position);
        et_position.addTextChangedListener(new EditUserInfoWatcher(et_position.getId()));
        tv_expert_name_part1 = ViewUtils.findViewById(this, R.id.tv_expert_name_part1);
        tv_expert_name_part2 = ViewUtils.findViewById(this, R.id.tv_expert_name_part2);
        tv_expert_detail = ViewUtils.findViewById(this, R.id.tv_expert_detail);
        tv_edit_expert_info = ViewUtils.findViewById(this, R.id.tv_edit_expert_info);
        tv_edit_expert_info.setOnClickListener(this);
        tv_save_edit = ViewUtils.findViewById(this, R.id.tv_save_edit);
        tv_save_edit.setOnClickListener(this);
        tv_expert_position = ViewUtils.findViewById(this, R.id.tv_expert_position);
        iv_avatar = ViewUtils.findViewById(this, R.id.iv_avatar);
        iv_avatar.setOnClickListener(this);
        iv_expert_avater = ViewUtils.findViewById(this, R.id.iv_expert_avater);
        iv_expert_image = ViewUtils.findViewById(this, R.id.iv_expert_image);
        fl_parent = ViewUtils.findViewById(this, R.id.fl_parent);
        fl_bottom = ViewUtils.findViewById(this, R.id.fl_bottom);
        ll_name = ViewUtils.findViewById(this, R.id.ll_name);
        ll_name.setOnClickListener(this);
        ll_position = ViewUtils.findViewById(this, R.id.ll_position);
        ll_position.setOnClickListener(this);
        Utils.addLayoutListener(this, fl_parent, fl_bottom);

        //回显数据
        name = GlobalValue.getInstance().getLoginBean().getName();
        //姓名
        if (!StringUtils.isBlank(name)) {
            // setText fires the watcher, which recomputes b_name. It must come before the
            // b_name = true below, so any non-blank stored name counts as valid.
            et_name.setText(name);
            et_name.setSelection(et_name.length());
            setName(name);
            b_name = true;
        }

        //名片大图
        if (!StringUtils.isBlank(GlobalValue.getInstance().getLoginBean().getImage())) {
            // When a card image exists it is shown and the card avatar is hidden. With no image
            // the card avatar stays visible.
            ImageLoader.getInstance().displayImage(GlobalValue.getInstance().getLoginBean().getImage(),
                    iv_expert_image, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            iv_expert_avater.setVisibility(View.GONE);
        }

        //职位(显示集合中第一个职位)
        if (GlobalValue.getInstance().getLoginBean().getPosition() != null && GlobalValue.getInstance().getLoginBean().getPosition().size() > 0) {
            // Only the first stored position is edited. Saving replaces the whole list with this
            // one value, so a stored [A, B] becomes [A'] after a save.
            et_position.setText(GlobalValue.getInstance().getLoginBean().getPosition().get(0));
            et_position.setSelection(et_position.length());
            tv_expert_position.setText(GlobalValue.getInstance().getLoginBean().getPosition().get(0));
            b_position = true;
        }

        //头像
        avatar = GlobalValue.getInstance().getLoginBean().getAvatar();
        // The tag holds the URL last shown, so the image reloads only when the stored avatar
        // differs. A null tag, as on first display, always loads.
        if (iv_avatar.getTag() == null || !iv_avatar.getTag().equals(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            iv_avatar.setTag(GlobalValue.getInstance().getLoginBean().getAvatar());
        }

        //名片头像
        if (iv_expert_avater.getTag() == null || !iv_expert_avater.getTag().equals(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, iv_expert_avater, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            iv_expert_avater.setTag(GlobalValue.getInstance().getLoginBean().getAvatar());
        }

        //名片简介
        description = GlobalValue.getInstance().getLoginBean().getDescription();
        if (!StringUtils.isBlank(description)) {
            tv_expert_detail.setText(description);
        }
        // Runs once after all restores so the button reflects the flags set above. With no stored
        // name or position it starts dimmed and disabled.
        setBtnEnable();
    }

    /**
     * 设置名片上的姓名（首字单独显示，其余字以空格分隔）
     * @param name
     */
    private void setName(String name) {
        if (!StringUtils.isBlank(name)) {
            // Example: "abcd" gives part1 "a", and the loop builds "b c d " for part2. A
            // one-character name leaves part2 empty, and a blank name leaves both views unchanged.
            tv_expert_name_part1.setText(String.valueOf(name.charAt(0)));
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 1; i < name.length(); i++) {
                stringBuilder.append(name.charAt(i) + " ");
            }
            // This guard is needed because a one-character name leaves the builder empty, and
            // deleteCharAt(-1) would throw.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            tv_expert_name_part2.setText(stringBuilder.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //选择头像
            case R.id.iv_avatar:
                // The dialog fragment is created once and reused. The callback is set again on
                // each click, replacing the previous one.
                if (chooseAvatarDialogFragment == null)
                    chooseAvatarDialogFragment = ChooseAvatarDialogFragment.newInstance();
                chooseAvatarDialogFragment.setOnPicCallBack(new ChooseAvatarDialogFragment.OnPicCallBack() {
                    @Override
                    public void onPicCallBack(Uri picUri) {
                        //在后台上传头像,不必等上传完毕就可以返回
                        UploadAvatarService.actionStart(EditUserInfoActivity.this, Utils.getPath(EditUserInfoActivity.this, picUri), false);
                        // Setting this flag enables save even if name and position are blank. The
                        // save request itself carries only name and position, not the avatar.
                        b_avatar = true;
                        ImageLoader.getInstance().displayImage("file://" + Utils.getPath(EditUserInfoActivity.this, picUri),
                                iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
                        ImageLoader.getInstance().displayImage("file://" + Utils.getPath(EditUserInfoActivity.this, picUri),
                                iv_expert_avater, BaseApplication.getInstance().getAvatarDisplayImageOptions());
                        setBtnEnable();
                    }
                });
                chooseAvatarDialogFragment.show(getSupportFragmentManager(), TAG);
                break;
            //保存修改
            case R.id.tv_save_edit:
                updateUserInfo();
                break;
            //点击姓名获取焦点（点击姓名栏其他区域）
            case R.id.ll_name:
                et_name.requestFocus();
                KeyBoardUtil.openKeybord(et_name, this);
                break;
            //点击职位获取焦点(点击职位栏其他区域)
            case R.id.ll_position:
                et_position.requestFocus();
                KeyBoardUtil.openKeybord(et_position, this);
                break;
            //完善专家资料
            case R.id.tv_edit_expert_info:
                EditExpertInfoActivity.actionStart(this);
                break;
            //返回
            case R.id.tv_back:
                //判断是否是通知启动,如果是通知启动则启动到首页
                if(isNotification){
                    // On a notification launch, MainActivity is started before this screen
                    // finishes, so going back lands on the main screen.
                    MainActivity.actionStart(this);
                    finish();
                }else{
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 控制保存按钮的显示样式
     */
    private void setBtnEnable() {
        // Any one flag is enough. For example, a blank name with a new avatar still enables the
        // button, and updateUserInfo then rejects the blank name with a toast.
        if (b_name || b_position || b_avatar) {
            tv_save_edit.setAlpha(1.0f);
            tv_save_edit.setEnabled(true);
        } else {
            tv_save_edit.setAlpha(0.5f);
            tv_save_edit.setEnabled(false);
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // The check reads the live field text, not b_name. A blank name only shows a toast and
        // sends nothing.
        if (!StringUtils.isBlank(et_name.getText().toString())) {
            //请求初始化LoadingDialog
            final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在更新资料...");
            loadingDialog.show(getSupportFragmentManager(), TAG);
            // Because the dialog is not cancelable, it stays up until one of the callbacks
            // dismisses it.
            loadingDialog.setCancelable(false);
            final Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("name", et_name.getText().toString());
            // Clearing first stops repeated saves from piling up entries. The server receives a
            // JSON array of exactly one position, which may be an empty string.
            positions.clear();
            positions.add(et_position.getText().toString());
            paramsMap.put("position", new JSONArray(positions));

            HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/user/update",
                    new JSONObject(paramsMap), new HttpRequestCallBack() {
                        @Override
                        public void onFailed(int errorType, int errorCode, String msg) {
                            super.onFailed(errorType, errorCode, msg);
                            loadingDialog.dismiss();
                            ToastUtils.showToast(msg);
                        }

                        @Override
                        public void onSucceed(JSONObject jsonObject) {
                            super.onSucceed(jsonObject);
                            loadingDialog.dismiss();
                            ToastUtils.showToast("资料更新成功");
                            //更新本地保存的用户信息
                            GlobalValue.getInstance().getLoginBean().setName((String) paramsMap.get("name"));
                            GlobalValue.getInstance().getLoginBean().setPosition(new ArrayList<>(positions));
                        }
                    });

            // This broadcast goes out as soon as the request is issued, before either callback
            // runs.
            sendBroadcast(new Intent("com.pintu.ganjiang.update.avatar"));
        } else {
            ToastUtils.showToast("姓名不能为空");
        }
    }

    /**
     * 监听输入框内容变化
     */
    private class EditUserInfoWatcher implements TextWatcher {

        /**
         * The view id of the EditText this watcher listens to, fixed at construction.
         */
        private int editTextId;

        public EditUserInfoWatcher(int editTextId) {
            this.editTextId = editTextId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The stored field id picks which card preview and flag to update. setBtnEnable runs
            // after either case.
            switch (editTextId) {
                case R.id.et_name:
                    if (StringUtils.isBlank(s.toString())) {
                        tv_expert_name_part1.setText("");
                        tv_expert_name_part2.setText("");
                    } else if (s.length() == 1) {
                        tv_expert_name_part1.setText(s.toString());
                        tv_expert_name_part2.setText("");
                    } else if (s.length() > 1) {
                        setName(s.toString());
                    }
                    // Any non-blank name counts as valid, as on restore and on save.
                    if (!StringUtils.isBlank(s.toString())) {
                        b_name = true;
                    } else {
                        b_name = false;
                    }
                    break;
                case R.id.et_position:
                    tv_expert_position.setText(s.toString());
                    // Position uses the same rule: any non-blank text is valid.
                    if (!StringUtils.isBlank(s.toString())) {
                        b_position = true;
                    } else {
                        b_position = false;
                    }
                    break;
            }
            setBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key of a notification launch is intercepted: MainActivity is started and
        // this screen finished, then default handling still runs.
        if(isNotification && keyCode == KeyEvent.KEYCODE_BACK){
            MainActivity.actionStart(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
