/*
 * Lets a signed-in user edit the profile needed to act as an expert (one-line description,
 * expertise areas with details, region, per-session price capped by friend count, optional Alipay
 * name and account), then save it or apply for expert status. onCreate fills the views from the
 * global login bean. Four flags, kept current by text watchers, the expertise dialog callback and
 * remove buttons, decide through setBtnEnable whether save and apply are enabled. UpdateUserInfo
 * posts the fields and copies them back into the login bean on success; region returns from
 * SetLocationActivity under request code 0.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.db.DataBaseHelper;
import com.selvelix.jingyingquanzi.fragment.ChooseExpertiseDialog;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.fragment.PriceHelpDialog;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.model.ExpertiseBean;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.model.MeetDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.service.GetAllCityService;
import com.selvelix.jingyingquanzi.service.GetAllExpertiseService;
import com.selvelix.jingyingquanzi.utils.KeyBoardUtil;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.selvelix.jingyingquanzi.view.MyExpertiseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 编辑专家信息
 */

public class EditExpertInfoActivity extends BaseActivity implements View.OnClickListener, ChooseExpertiseDialog.OnChooseExpertiseCallBack {
    private TextView tv_title;//菁英资料
    private TextView tv_add_expertise;//添加领域技能
    private TextView tv_apply_expert;//申请成为专家
    private TextView tv_save_edit;//保存修改，跳转到申请
    private TextView tv_save_edit_bottom;//保存修改，跳转到申请(底部)
    private LinearLayout ll_expertise;//领域技能
    private EditText et_description;//一句话介绍
    private EditText et_price;//单次价格
    private TextView tv_location;//地区
    private LinearLayout ll_bottom;//底部悬浮按钮
    private FrameLayout fl_bottom;//底部悬浮按钮
    private FrameLayout fl_parent;//整个窗口的透明布局
    private EditText et_alipay_name;//支付宝姓名
    private EditText et_alipay_account;//支付宝账号
    private ChooseExpertiseDialog chooseExpertiseDialog;
    /**
     * Working copy of the user's expertise entries; it stays index-aligned with myExpertiseViews
     * because addExpertiseView and the remove listener change both lists together.
     */
    private ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails;
    /**
     * Names of the entries in expertiseDetails, used to skip a chosen expertise whose name is
     * already listed.
     */
    private ArrayList<String> expertiseNames = new ArrayList<>();//我的领域名称
    private ArrayList<MyExpertiseView> myExpertiseViews = new ArrayList<>();
    private String province;//省份
    private String city;//城市
    private int friends;
    /**
     * Upper limit for the price field, derived from the friend count in onCreate.
     */
    private int max_price;
    private PriceHelpDialog priceHelpDialog;
    private TextView tv_question;
    /**
     * The four b_ flags must all be true for setBtnEnable to enable saving and applying.
     */
    private boolean b_expertise = false;//领域技能是否为空
    private boolean b_description = false;//一句话介绍是否为空
    private boolean b_location = false;//地区是否为空
    private boolean b_price = false;//单次价格是否为空
    private SummitMeetDialog summitMeetDialog;
    /**
     * True only when the starting intent carries the isNotification extra; actionStart never sets
     * it, so that path leaves it false and back simply finishes.
     */
    private boolean isNotification = false;//是否通知跳转过来的

    /**
     * 通道：从编辑个人信息（通过领域技能上传的通知跳转过来的才返回到编辑个人信息）
     *
     * @param context
     */
    public static void actionStart(Context context) {
        // Starts the screen without the isNotification extra, so back and the back button only
        // close it.
        Intent intent = new Intent(context, EditExpertInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_expertise_info);
        isNotification = getIntent().getBooleanExtra("isNotification", false);

        // The expertise list and the city table are fetched in the background only when missing,
        // so a repeat visit does not download them again.
        if (GlobalValue.getInstance().getExpertiseBeans() == null || GlobalValue.getInstance().getExpertiseBeans().size() == 0){
            //获取所有领域
            GetAllExpertiseService.actionStart(this);
        }
        if (!DataBaseHelper.getInstance(this).hasCity()){
            //保存城市信息到数据库
            GetAllCityService.actionStart(this);
        }
        //人脉数量
        friends = GlobalValue.getInstance().getLoginBean().getFriendsNum();
        // Price cap grows by 50 per friend on top of a base of 100; for example 4 friends gives 4
        // * 50 + 100 = 300.
        max_price = friends * 50 + 100;
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_title.setText("菁 英 资 料");
        tv_add_expertise = ViewUtils.findViewById(this, R.id.tv_add_expertise);
        tv_add_expertise.setOnClickListener(this);
        tv_save_edit = ViewUtils.findViewById(this, R.id.tv_save_edit);
        tv_save_edit.setOnClickListener(this);
        tv_save_edit_bottom = ViewUtils.findViewById(this, R.id.tv_save_edit_bottom);
        tv_save_edit_bottom.setOnClickListener(this);
        tv_apply_expert = ViewUtils.findViewById(this, R.id.tv_apply_expert);
        tv_apply_expert.setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);
        et_description = ViewUtils.findViewById(this, R.id.et_description);
        et_price = ViewUtils.findViewById(this, R.id.et_price);
        tv_location = ViewUtils.findViewById(this, R.id.tv_location);
        et_description.addTextChangedListener(new EditExpertiseInfoWatch(et_description.getId()));
        et_price.addTextChangedListener(new EditExpertiseInfoWatch(et_price.getId()));
        et_alipay_account = ViewUtils.findViewById(this, R.id.et_alipay_account);
        et_alipay_name = ViewUtils.findViewById(this, R.id.et_alipay_name);

        ll_bottom = ViewUtils.findViewById(this, R.id.ll_bottom);
        findViewById(R.id.ll_price).setOnClickListener(this);
        findViewById(R.id.ll_alipay_name).setOnClickListener(this);
        findViewById(R.id.ll_alipay_account).setOnClickListener(this);
        fl_bottom = ViewUtils.findViewById(this, R.id.fl_bottom);
        fl_parent = ViewUtils.findViewById(this, R.id.fl_parent);
        //添加布局监听事件
        Utils.addLayoutListener(this, fl_parent, fl_bottom);
        //个人简介
        String description = GlobalValue.getInstance().getLoginBean().getDescription();
        // A stored description of any non-blank length marks the field as filled, while later
        // typing requires at least 2 characters.
        if (!StringUtils.isBlank(description)) {
            b_description = true;
            et_description.setText(description);
            et_description.setSelection(et_description.length());
        }
        //领域技能
        ll_expertise = ViewUtils.findViewById(this, R.id.ll_expertise);
        // Users whose status is already expert get only the bottom save button; others get the
        // bottom bar holding the apply and save buttons.
        if (GlobalValue.getInstance().getLoginBean().getStatus().equals("expert")) {
            ll_bottom.setVisibility(View.GONE);//申请专家隐藏
            tv_save_edit_bottom.setVisibility(View.VISIBLE);
        } else {
            ll_bottom.setVisibility(View.VISIBLE);//申请专家显示
            tv_save_edit_bottom.setVisibility(View.GONE);
        }
        // ArrayList.clone is a shallow copy: adding or removing entries here leaves the login
        // bean's list untouched until a save succeeds, but the entry objects themselves are
        // shared.
        expertiseDetails = (ArrayList<MeetDetailBean.ExpertiseDetailsEntity>)
                GlobalValue.getInstance().getLoginBean().getExpertiseDetails().clone();
        if (expertiseDetails.size() > 0) {
            b_expertise = true;
            for (int i = 0; i < expertiseDetails.size(); i++) {
                expertiseNames.add(expertiseDetails.get(i).getExpertiseName());
                addExpertiseView(expertiseDetails.get(i));
            }
        }
        //地区
        province = GlobalValue.getInstance().getLoginBean().getProvince();
        city = GlobalValue.getInstance().getLoginBean().getCity();
        // Province and city are joined with one space, and either part is left out when blank.
        StringBuilder stringBuilder = new StringBuilder();
        if (!StringUtils.isBlank(province)) {
            stringBuilder.append(province + " ");
        }
        if (!StringUtils.isBlank(city)) {
            stringBuilder.append(city);
        }
        tv_location.setText(stringBuilder.toString());
        // Region counts as filled from the start, even if both parts are blank.
        b_location = true;
        //单次价格
        String price = "" + GlobalValue.getInstance().getLoginBean().getPrice();
        if (!StringUtils.isBlank(price)) {
            et_price.setText(price);
            et_price.setSelection(et_price.length());
            // The loaded price counts as valid only when it is within the cap; for example a
            // stored 500 with a cap of 300 leaves the buttons disabled until the price is lowered.
            b_price = Integer.parseInt(price) <= max_price;
        }
        //支付宝账号
        if (GlobalValue.getInstance().getLoginBean().getAlipay() != null) {
            if (!StringUtils.isBlank(GlobalValue.getInstance().getLoginBean().getAlipay().getAccount())) {
                et_alipay_account.setText(GlobalValue.getInstance().getLoginBean().getAlipay().getAccount());
            }
            //支付宝姓名
            if (!StringUtils.isBlank(GlobalValue.getInstance().getLoginBean().getAlipay().getName())) {
                et_alipay_name.setText(GlobalValue.getInstance().getLoginBean().getAlipay().getName());
            }
        }

        tv_question = ViewUtils.findViewById(this, R.id.tv_question);
        tv_question.setOnClickListener(this);
        setBtnEnable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // When opened from a notification, back leads to the user-info editor instead of
                // just closing.
                if (isNotification) {
                    EditUserInfoActivity.actionStartByNotification(this);
                    finish();
                    break;
                }
                finish();
                break;
            case R.id.tv_add_expertise://添加领域
                //弹出添加领域技能dialog
                chooseExpertiseDialog = ChooseExpertiseDialog.newInstance(this);
                chooseExpertiseDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.ll_location://设置地区
                //有省份就传省份
                if (!StringUtils.isBlank(GlobalValue.getInstance().getLoginBean().getProvince())) {
                    SetLocationActivity.actionStartByCity(this, 0,
                            GlobalValue.getInstance().getLoginBean().getProvince());
                } else {
                    if (!StringUtils.isBlank(GlobalValue.getInstance().getProvince())) {
                        SetLocationActivity.actionStartByCity(this, 0,
                                GlobalValue.getInstance().getProvince());
                    } else {
                        SetLocationActivity.actionStart(this, 0);
                    }
                }
                break;
            case R.id.ll_price:
                et_price.requestFocus();
                KeyBoardUtil.openKeybord(et_price, this);
                break;
            case R.id.tv_question:
                // The help dialog receives the friend count and cap as strings so it can show how
                // the cap is computed.
                priceHelpDialog = PriceHelpDialog.newInstance("" + friends, "" + max_price);
                priceHelpDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.ll_alipay_account:
                et_alipay_account.requestFocus();
                KeyBoardUtil.openKeybord(et_alipay_account, this);
                break;
            case R.id.ll_alipay_name:
                et_alipay_name.requestFocus();
                KeyBoardUtil.openKeybord(et_alipay_name, this);
                break;
            case R.id.tv_apply_expert:
                // With no break here, the apply tap also falls through to UpdateUserInfo, so
                // applying sends the apply request and then saves the form.
                applyToExpert();
            case R.id.tv_save_edit:
            case R.id.tv_save_edit_bottom:
                UpdateUserInfo();
                break;
        }
    }

    /**
     * Creates a row for one expertise entry and appends it to both the layout and
     * myExpertiseViews, keeping view order equal to the order of expertiseDetails.
     */
    private void addExpertiseView(MeetDetailBean.ExpertiseDetailsEntity expertiseDetail) {
        final MyExpertiseView myExpertiseView = new MyExpertiseView(this);
        myExpertiseView.setExpertiseName(expertiseDetail.getExpertiseName());
        myExpertiseView.setExpertiseDetail(expertiseDetail.getDetail());
        //删除方法
        myExpertiseView.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal undoes all four additions (layout, detail list, name list, view list) so
                // the lists stay index-aligned for the detail copy in UpdateUserInfo.
                ll_expertise.removeView(myExpertiseView);
                expertiseDetails.remove(expertiseDetail);
                expertiseNames.remove(expertiseDetail.getExpertiseName());
                myExpertiseViews.remove(myExpertiseView);
                //判断领域是否为空
                if (expertiseDetails.size() > 0) {
                    b_expertise = true;
                } else {
                    b_expertise = false;
                }
                setBtnEnable();
            }
        });
        ll_expertise.addView(myExpertiseView);
        myExpertiseViews.add(myExpertiseView);
    }

    /**
     * Shared watcher for the description and price boxes; the constructor id selects which field's
     * rule runs on each change.
     */
    private class EditExpertiseInfoWatch implements TextWatcher {
        private int editTextId;

        public EditExpertiseInfoWatch(int editTextId) {
            this.editTextId = editTextId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (editTextId) {
                case R.id.et_description:
                    // Text over 50 characters is cut to 50 and written back; setText fires this
                    // watcher again, but that pass sees exactly 50 and does not cut again.
                    if (s.length() > 50) {
                        s = s.subSequence(0, 50);
                        et_description.setText(s.toString());
                        et_description.setSelection(et_description.length());
                    }
                    if (s.length() >= 2) {
                        b_description = true;
                    } else {
                        b_description = false;
                    }
                    break;
                case R.id.et_price:
                    //判断string是否不为空和不大于最大值
                    if (s.length() > 0) {
                        // An empty box marks the price invalid; otherwise the number is compared
                        // with the cap, so with a cap of 300, typing 300 is valid and 301 is not.
                        int temp = Integer.valueOf(s.toString());
                        if (temp <= max_price) {
                            //不大于最大值
                            b_price = true;
                        } else {
                            b_price = false;
                        }
                    } else {
                        b_price = false;
                    }
                    break;
            }
            setBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Fades both button groups to half opacity and disables them unless all four flags are true,
     * and restores full opacity and enables them otherwise.
     */
    private void setBtnEnable() {
        if (b_description && b_expertise && b_location && b_price) {
            tv_save_edit_bottom.setAlpha(1.0f);
            tv_save_edit_bottom.setEnabled(true);
            ll_bottom.setAlpha(1.0f);
            ll_bottom.setEnabled(true);
            // a disabled parent does not disable its buttons
            tv_save_edit.setEnabled(true);
            tv_apply_expert.setEnabled(true);
        } else {
            tv_save_edit_bottom.setAlpha(0.5f);
            tv_save_edit_bottom.setEnabled(false);
            ll_bottom.setAlpha(0.5f);
            ll_bottom.setEnabled(false);
            tv_save_edit.setEnabled(false);
            tv_apply_expert.setEnabled(false);
        }
    }

    /**
     * 选择领域回调
     *
     * @param expertiseBeans
     */
    @Override
    public void onChooseExpertiseCallBack(ArrayList<ExpertiseBean> expertiseBeans) {
        // An empty selection changes nothing; each chosen expertise becomes an entry with an empty
        // detail and is added only if its name is not already listed, so picking an existing one
        // again is ignored.
        if (expertiseBeans.size() > 0) {
            b_expertise = true;
            for (int i = 0; i < expertiseBeans.size(); i++) {
                MeetDetailBean.ExpertiseDetailsEntity expertiseDetail = new MeetDetailBean.ExpertiseDetailsEntity();
                expertiseDetail.setExpertiseId(expertiseBeans.get(i).get_id());
                expertiseDetail.setExpertiseName(expertiseBeans.get(i).getName());
                expertiseDetail.setDetail("");
                //不包含同名
                if (!expertiseNames.contains(expertiseDetail.getExpertiseName())) {
                    expertiseNames.add(expertiseDetail.getExpertiseName());
                    expertiseDetails.add(expertiseDetail);
                    addExpertiseView(expertiseDetail);
                }
            }
            setBtnEnable();
        }
    }

    /**
     * Validates the Alipay account, shows a non-cancelable loading dialog, collects the form into
     * a JSON body and posts it; the dialog is dismissed on both failure and success.
     */
    private void UpdateUserInfo() {
        // A blank account skips validation; a non-blank one must match either the email or the
        // phone pattern or the save stops with a toast.
        if (!StringUtils.isBlank(et_alipay_account.getText().toString())) {//不为空的话要验证
            if (!isEmail(et_alipay_account.getText().toString())
                    && !isPhoneNumber(et_alipay_account.getText().toString())) {
                ToastUtils.showToast("请填写正确：支付宝账号");
                return;
            }
        }
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在更新资料...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);
        final Map<String, Object> paramsMap = new HashMap<>();
        //一句话简介
        paramsMap.put("description", et_description.getText().toString());
        //地区
        paramsMap.put("city", city);
        paramsMap.put("province", province);
        //价格
        paramsMap.put("price", Integer.parseInt(et_price.getText().toString()));
        //专家资料expertiseDetails
        Gson gson = new Gson();
        //更新领域描述
        for (int i = 0; i < expertiseDetails.size(); i++) {
            expertiseDetails.get(i).setDetail(myExpertiseViews.get(i).getExpertiseDetail());
        }
        // If the Gson output cannot be parsed as a JSON array, a toast is shown and the request
        // still goes out without the expertiseDetails key.
        try {
            paramsMap.put("expertiseDetails", new JSONArray(gson.toJson(expertiseDetails)));
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast("领域上传失败");
        }
        //支付宝账号信息
        final Map<String, String> alipayMap = new HashMap<>();
        alipayMap.put("name", et_alipay_name.getText().toString());
        //账号
        alipayMap.put("account", et_alipay_account.getText().toString());
        // The Alipay name and account are sent as a nested object, blank strings included.
        paramsMap.put("alipay", new JSONObject(alipayMap));

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app-server.example/app/user/update", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                loadingDialog.dismiss();
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                // On success the sent values are written back into the global login bean so other
                // screens see them, and the price is read back from the map as the int stored
                // above.
                GlobalValue.getInstance().getLoginBean().setPrice((int) paramsMap.get("price"));
                GlobalValue.getInstance().getLoginBean().setDescription((String) paramsMap.get("description"));
                GlobalValue.getInstance().getLoginBean().setProvince((String) paramsMap.get("province"));
                GlobalValue.getInstance().getLoginBean().setCity((String) paramsMap.get("city"));
                GlobalValue.getInstance().getLoginBean().setExpertiseDetails(expertiseDetails);
                LoginBean.AlipayEntity alipayEntity = new LoginBean.AlipayEntity();
                alipayEntity.setAccount(alipayMap.get("account"));
                alipayEntity.setName(alipayMap.get("name"));
                GlobalValue.getInstance().getLoginBean().setAlipay(alipayEntity);

                loadingDialog.dismiss();
                ToastUtils.showToast("保存成功");
                //通知完善用户信息
                sendBroadcast(new Intent("com.pintu.ganjiang.finish.update.self.user.info"));
            }
        });
    }

    /**
     * Posts an empty-body apply request; on failure the server message is shown and setBtnEnable
     * restores the button from the flags, and on success a single reused confirmation dialog is
     * shown.
     */
    private void applyToExpert() {
        // Disabled to stop repeat taps while the request is pending. A failure enables it again.
        tv_apply_expert.setEnabled(false);
        Map<String, String> paramsMap = new HashMap<>();
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app-server.example/app/user/applyExpert", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                ToastUtils.showToast(msg);
                setBtnEnable();
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                if (summitMeetDialog == null) {
                    summitMeetDialog = SummitMeetDialog.newInstanceByApplyExpert();
                }
                summitMeetDialog.show(getSupportFragmentManager(), TAG);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when opened from a notification does the back key open the user-info editor and
        // finish this screen before the default handling runs.
        if (isNotification) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                EditUserInfoActivity.actionStartByNotification(this);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择地区回调
        if (requestCode == 0 && resultCode == SetLocationActivity.RESULT_OK) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            tv_location.setText(province + " " + city);
        }
    }

    //匹配email
    private boolean isEmail(String eMailStr) {
        // Accepts word characters, optionally joined by hyphen, plus or dot, then one at sign,
        // then a domain ending in a dot and a word part; the whole string must match.
        String eMail = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*+(\\.\\w+([-.]\\w+)*)*$";
        Pattern pattern = Pattern.compile(eMail);
        Matcher matcher = pattern.matcher(eMailStr);
        return matcher.matches();
    }

    //匹配手机号码
    private boolean isPhoneNumber(String phoneNumberStr) {
        // Accepts exactly 11 digits starting with 1, for example 13800000000; anything shorter,
        // longer or with other characters fails.
        String phoneNumber = "^1\\d{10}$";
        Pattern pattern = Pattern.compile(phoneNumber);
        Matcher matcher = pattern.matcher(phoneNumberStr);
        return matcher.matches();
    }
}
