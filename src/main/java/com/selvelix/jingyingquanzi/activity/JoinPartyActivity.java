/*
 * Lets the signed-in user apply to join a party, or edit an application already made, by
 * submitting a self-introduction and a list of expertise entries. actionStart packs the party's
 * title, time, location, price, id and a mode flag into the intent, and initViewAndData reads them
 * back to fill the header and pick the title and button text. The introduction's length gates the
 * submit button through a TextWatcher and setBtnEnable. Chosen expertise arrives through the
 * dialog callback into shared lists, which joinParty reads by index and posts as JSON. A broadcast
 * can close the screen at any time.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.ChooseExpertiseDialog;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.model.ExpertiseBean;
import com.selvelix.jingyingquanzi.model.MeetDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.MeetStatusIconUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.selvelix.jingyingquanzi.view.MyExpertiseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinPartyActivity extends BaseActivity implements View.OnClickListener, ChooseExpertiseDialog.OnChooseExpertiseCallBack{

    /**
     * Values of the "type" extra: HAS_NO_SUMMIT means a new application, and HAD_SUMMIT means
     * editing one already submitted.
     */
    public static final int HAS_NO_SUMMIT = 0;
    public static final int HAD_SUMMIT = 1;

    private TextView tv_title;
    private TextView tv_join;
    private TextView tv_party_title;
    private TextView tv_party_time;
    private TextView tv_party_location;
    private TextView tv_party_price_part1;
    private TextView tv_party_price_part2;
    private EditText et_introduce;
    private TextView tv_add_expertise;
    private LinearLayout ll_expertise;
    private LinearLayout ll_has_no_expertise;
    /**
     * Created lazily on the first successful submission and reused afterwards.
     */
    private SummitMeetDialog summitMeetDialog;
    /**
     * expertiseDetails and myExpertiseViews are parallel lists: joinParty pairs entry i with view
     * i, so both must keep the same length and order.
     */
    private ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails = new ArrayList<>();
    /**
     * Submit is enabled only while both flags are true; see setBtnEnable.
     */
    private boolean b_expertise = true;
    private boolean b_introduce = true;
    private ArrayList<MyExpertiseView> myExpertiseViews = new ArrayList<>();
    /**
     * Passed with the other two lists to MyExpertiseView.addChosen each time the chooser returns.
     */
    private ArrayList<String> expertiseNames = new ArrayList<>();

    /**
     * Each value travels as an intent extra under the key named after its parameter; partyPrice is
     * an int where 0 means free.
     */
    public static void actionStart(Context context, int type, String partyTitle, int partyPrice, String  partyId, String partyTime, String partyLocation){
        Intent intent = new Intent(context,JoinPartyActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("partyTitle",partyTitle);
        intent.putExtra("partyPrice",partyPrice);
        intent.putExtra("partyId",partyId);
        intent.putExtra("partyTime",partyTime);
        intent.putExtra("partyLocation",partyLocation);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_party);
        initViewAndData();
        registerReceiver();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(this,R.id.tv_title);
        tv_join = ViewUtils.findViewById(this,R.id.tv_join);
        tv_join.setOnClickListener(this);
        tv_party_title = ViewUtils.findViewById(this,R.id.tv_party_title);
        tv_party_title.setText(getIntent().getStringExtra("partyTitle"));
        tv_party_time = ViewUtils.findViewById(this,R.id.tv_party_time);
        tv_party_time.setText(Utils.translateTime(getIntent().getStringExtra("partyTime")));
        tv_party_location = ViewUtils.findViewById(this,R.id.tv_party_location);
        tv_party_location.setText(getIntent().getStringExtra("partyLocation"));
        tv_party_price_part1 = ViewUtils.findViewById(this,R.id.tv_party_price_part1);
        tv_party_price_part2 = ViewUtils.findViewById(this,R.id.tv_party_price_part2);

        // A missing price extra also reads as 0 and shows the free label. A non-zero price is
        // shown as the bare number in part1, with part2 left visible.
        if(getIntent().getIntExtra("partyPrice",0) == 0){
            tv_party_price_part1.setText("免费");
            tv_party_price_part2.setVisibility(View.GONE);
        }else{
            tv_party_price_part1.setText(""+getIntent().getIntExtra("partyPrice",0));
        }


        et_introduce = ViewUtils.findViewById(this,R.id.et_introduce);
        // The watcher is attached before setText, so the prefilled description goes through the
        // same 2-to-50 length check and setBtnEnable call. That call needs tv_join, which is bound
        // above.
        et_introduce.addTextChangedListener(introduceTextWatcher);
        et_introduce.setText(GlobalValue.getInstance().getLoginBean().getDescription());
        // Puts the cursor after the prefilled text.
        et_introduce.setSelection(et_introduce.getText().length());
        if(et_introduce.getText().length() >2 && et_introduce.getText().length() <= 50){
            b_introduce = true;
        }

        tv_add_expertise = ViewUtils.findViewById(this,R.id.tv_add_expertise);
        tv_add_expertise.setOnClickListener(this);
        ll_expertise = ViewUtils.findViewById(this,R.id.ll_expertise);
        ll_has_no_expertise = ViewUtils.findViewById(this,R.id.ll_has_no_expertise);

        // A missing type extra gives -1, which matches neither case, so the title and button keep
        // the layout's text.
        switch (getIntent().getIntExtra("type",-1)){
            case HAS_NO_SUMMIT:
                tv_title.setText("加入聚会");
                tv_join.setText("申请加入聚会");
                MeetStatusIconUtils.setMeetStatusIcon(this,true," ");
                break;
            case HAD_SUMMIT:
                tv_title.setText("修改信息");
                tv_join.setText("保存信息");
                MeetStatusIconUtils.setMeetStatusIcon(this,true,"pending");
                break;
        }

        // Applies the current flag state to the submit button.
        setBtnEnable();
    }

    /**
     * Example: a 1-character introduction sets b_introduce false, so the button drops to half
     * opacity and ignores clicks until the text reaches 2 characters.
     */
    private void setBtnEnable(){
        if(b_introduce && b_expertise){
            tv_join.setAlpha(1.0f);
            tv_join.setEnabled(true);
        }else{
            tv_join.setAlpha(0.5f);
            tv_join.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_join:
                // Passes the live list rather than a copy; joinParty writes each view's text into
                // its entries before serializing.
                joinParty(et_introduce.getText().toString(),expertiseDetails,getIntent().getStringExtra("partyId"));
                break;
            case R.id.tv_add_expertise://添加领域
                ChooseExpertiseDialog.newInstance(this).show(getSupportFragmentManager(),TAG);
                break;
        }
    }

    /**
     * 选择领域回调：每个新领域一行描述，可删除
     */
    @Override
    public void onChooseExpertiseCallBack(ArrayList<ExpertiseBean> expertiseBeans) {
        // Hands the container and all three shared lists to MyExpertiseView.addChosen; joinParty
        // later relies on those lists staying index-aligned.
        MyExpertiseView.addChosen(ll_expertise, expertiseBeans, expertiseNames, expertiseDetails, myExpertiseViews);
    }

    private TextWatcher introduceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Bounds are inclusive: 2 and 50 characters enable, while 1 or 51 disable. This runs
            // on every edit, including programmatic setText.
            if(s.length() >= 2 && s.length() <= 50){
                b_introduce = true;
            }else{
                b_introduce = false;
            }
            setBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void joinParty(String description, ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails, String partyId){

        // Shown before the try block and non-cancelable; the network callbacks dismiss it.
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在提交申请...");
        loadingDialog.show(getSupportFragmentManager(),TAG);
        loadingDialog.setCancelable(false);

        try {
            Map<String,Object> paramsMap = new HashMap<>();
            paramsMap.put("description", description);

            //将各专长视图中的描述写入detail
            for(int i = 0; i < expertiseDetails.size(); i++){
                // Uses the same index i in myExpertiseViews, so a view list shorter than
                // expertiseDetails throws here and lands in the catch block.
                expertiseDetails.get(i).setDetail(myExpertiseViews.get(i).getExpertiseDetail());
            }
            Gson gson = new Gson();
            // Gson renders the list as a JSON string and JSONArray parses it back, so the request
            // body nests expertiseDetails as a real array rather than a quoted string.
            paramsMap.put("expertiseDetails",new JSONArray(gson.toJson(expertiseDetails)));
            paramsMap.put("partyId",partyId);

            // A JSONObject built from a Map<String,Object> keeps the JSONArray as a nested value
            // beside the two string fields.
            HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://app.example/app/partyApply/add",
                    new JSONObject(paramsMap),
                    new HttpRequestCallBack() {
                        @Override
                        public void onFailed(int errorType, int errorCode, String msg) {
                            super.onFailed(errorType, errorCode, msg);
                            loadingDialog.dismiss();
                            // Any failure shows the server's msg; no error codes are special-cased
                            // here.
                            ToastUtils.showToast(msg);
                        }

                        @Override
                        public void onSucceed(JSONObject jsonObject) {
                            super.onSucceed(jsonObject);
                            loadingDialog.dismiss();
                            // The dialog is bound to the partyId from this activity's intent,
                            // which does not change, so reusing the first instance shows the same
                            // party.
                            if (summitMeetDialog == null) {
                                summitMeetDialog = SummitMeetDialog.newInstanceByParty(getIntent().getStringExtra("partyId"));
                            }
                            summitMeetDialog.setCancelable(false);
                            summitMeetDialog.show(getSupportFragmentManager(), TAG);
                        }
                    });
        } catch (Exception e) {
            // Reached when building the request throws, for example on a JSON parse failure or an
            // index mismatch in the loop above; the user gets a retry toast.
            e.printStackTrace();
            ToastUtils.showToast("申请失败，请重试");
        }
    }

    private void registerReceiver(){
        // Any broadcast with this action closes the screen.
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.add.meet");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Must match the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
