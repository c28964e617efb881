/*
 * Screen for composing a meet invitation to another user, or for editing an existing one when
 * opened with the byMeet flag. The two static starters put the display data in the Intent, and
 * onCreate reads the flag, binds and prefills the views, and registers a receiver that closes the
 * screen on a broadcast. Text watchers on the three fields, plus the expertise flag, feed
 * setBtnEnable, which unlocks the submit button only when all four flags are true. On submit,
 * addMeetExert or updateMeet posts the form as JSON behind a non-cancelable loading dialog and
 * reacts to the result. Topics picked in ChooseExpertiseDialog are kept in expertiseDetails
 * alongside their views in myExpertiseViews.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.ChooseExpertiseDialog;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.model.ExpertiseBean;
import com.selvelix.jingyingquanzi.model.MeetDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.MeetStatusIconUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.selvelix.jingyingquanzi.view.MyExpertiseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditInviteActivity extends BaseActivity implements View.OnClickListener, ChooseExpertiseDialog.OnChooseExpertiseCallBack {

    private TextView tv_title;

    private FrameLayout fl_parent;
    private FrameLayout fl_bottom;

    private TextView tv_invite;

    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_price_time;

    private EditText et_introduce;
    private EditText et_meet_time;
    private EditText et_meet_location;

    private LinearLayout ll_expertise;
    private TextView tv_add_expertise;

    private SummitMeetDialog summitMeetDialog;

    /**
     * Validity flags, one per required input, which setBtnEnable ANDs together; b_expertise starts
     * true and is not reassigned in this class, so topics do not gate the button here.
     */
    private boolean b_introduce = false;
    private boolean b_expertise = true;
    private boolean b_time = false;
    private boolean b_location = false;

    /**
     * The entry at index i of expertiseDetails is paired with the view at index i of
     * myExpertiseViews when detail text is copied back, so these lists must stay in the same
     * order.
     */
    private ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails = new ArrayList();
    private ArrayList<String> expertiseNames = new ArrayList();
    private ChooseExpertiseDialog chooseExpertiseDialog;
    private ArrayList<MyExpertiseView> myExpertiseViews = new ArrayList();
    private boolean byMeet = false;  //标识是否根据修改邀见订单进入该界面


    /**
     * Opens the screen in new-invite mode; price travels as a String and is compared with "0" for
     * the free label, and targetUserId is later sent as the invite target.
     */
    public static void actionStart(Context context, String url, String name, String price, String targetUserId){
        Intent intent = new Intent(context, EditInviteActivity.class);
        intent.putExtra("byMeet", false);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        intent.putExtra("targetUserId", targetUserId);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in edit mode for the meet with meetId; unlike actionStart, price is an int
     * and the current time and location are passed for prefilling, and no targetUserId extra is
     * set.
     */
    public static void actionStartByMeet(Context context, String meetId, String avatar, String name, int price, String time, String location){
        Intent intent = new Intent(context, EditInviteActivity.class);
        intent.putExtra("byMeet", true);
        intent.putExtra("meetId", meetId);
        intent.putExtra("avatar", avatar);
        intent.putExtra("name", name);
        intent.putExtra("price", price);
        intent.putExtra("time", time);
        intent.putExtra("location", location);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_invite);
        // Read before initViewAndData, which branches on it to pick the prefill and button texts;
        // the field's false is the default when the extra is absent.
        byMeet = getIntent().getBooleanExtra("byMeet", byMeet);
        initViewAndData();
        // Paired with the unregister in onDestroy; the broadcast it listens for finishes this
        // screen.
        registerReceiver();
    }

    @Override
    protected void initViewAndData() {

        tv_title = ViewUtils.findViewById(this, R.id.tv_title);

        findViewById(R.id.tv_back).setOnClickListener(this);

        iv_avatar = ViewUtils.findViewById(this, R.id.iv_avatar);
        tv_name = ViewUtils.findViewById(this, R.id.tv_name);
        tv_price_time = ViewUtils.findViewById(this, R.id.tv_price_time);

        tv_add_expertise = ViewUtils.findViewById(this, R.id.tv_add_expertise);
        tv_add_expertise.setOnClickListener(this);

        et_introduce = ViewUtils.findViewById(this, R.id.et_introduce);
        et_introduce.addTextChangedListener(new EditInviteWatcher(et_introduce.getId()));
        et_meet_time = ViewUtils.findViewById(this, R.id.et_meet_time);
        et_meet_time.addTextChangedListener(new EditInviteWatcher(et_meet_time.getId()));
        et_meet_location = ViewUtils.findViewById(this, R.id.et_meet_location);
        et_meet_location.addTextChangedListener(new EditInviteWatcher(et_meet_location.getId()));

        //键盘弹起，布局随之弹起
        fl_parent = ViewUtils.findViewById(this, R.id.fl_parent);
        fl_bottom = ViewUtils.findViewById(this, R.id.fl_bottom);
        Utils.addLayoutListener(this, fl_parent, fl_bottom);

        tv_invite = ViewUtils.findViewById(this, R.id.tv_invite);
        // The button starts dimmed and disabled, and setBtnEnable at the end of this method
        // recomputes it from the flags.
        tv_invite.setAlpha(0.5f);
        tv_invite.setEnabled(false);
        tv_invite.setOnClickListener(this);

        ll_expertise = (LinearLayout) findViewById(R.id.ll_expertise);

        // setText already fires the watcher added above, which accepts 2 to 50 characters; the
        // check below only sets b_introduce true when the length is over 2, so a 3-character
        // description gives 3 > 2 and true.
        et_introduce.setText(GlobalValue.getInstance().getLoginBean().getDescription());
        et_introduce.setSelection(et_introduce.getText().length());
        if(et_introduce.getText().length() > 2){
            b_introduce = true;
        }

        if(byMeet){
            refreshUiByMeet();
            tv_invite.setText("保存修改");
        }else {
            tv_title.setText("约 见");
            tv_invite.setText("发送约见邀请");
            // The tag holds the URL last loaded into the avatar, so the image is only requested
            // again when the URL differs.
            if(iv_avatar.getTag() == null || !iv_avatar.getTag().equals(getIntent().getStringExtra("url"))){
                ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
                iv_avatar.setTag(getIntent().getStringExtra("url"));
            }
            tv_name.setText("约见菁英：" + getIntent().getStringExtra("name"));
            // A price of "0" shows the free label; any other string is shown as a per-meet fee.
            if(getIntent().getStringExtra("price").equals("0")){
                tv_price_time.setText("本次约见免费");
            }else {
                tv_price_time.setText("费用：" + getIntent().getStringExtra("price") + "元/次");
            }
        }


        // Runs after every prefill so the button reflects the restored flags, for example enabled
        // in edit mode when the time and location passed in are over 2 characters and the
        // description is valid.
        setBtnEnable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_invite:
                // Exceptions thrown while building the request, such as JSONException from the
                // JSON conversion, are caught here and reported by a toast; network failures
                // arrive through the request callbacks instead.
                if(byMeet){
                    try {
                        updateMeet(et_introduce.getText().toString(), expertiseDetails, getIntent().getStringExtra("targetUserId") , et_meet_time.getText().toString(), et_meet_location.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("修改失败，请重试");
                    }
                }else {
                    try {
                        addMeetExert(et_introduce.getText().toString(), expertiseDetails, getIntent().getStringExtra("targetUserId") , et_meet_time.getText().toString(), et_meet_location.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast("约见出错，请重试");
                    }
                }
                break;

            case R.id.tv_add_expertise://添加话题
                // A new dialog is created on each tap, and its picks come back through
                // onChooseExpertiseCallBack.
                chooseExpertiseDialog = ChooseExpertiseDialog.newInstance(this);
                chooseExpertiseDialog.show(getSupportFragmentManager(), TAG);
                break;

            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * 选择领域回调：每个新领域一行话题，可删除
     */
    @Override
    public void onChooseExpertiseCallBack(ArrayList<ExpertiseBean> expertiseBeans) {
        MyExpertiseView.addChosen(ll_expertise, expertiseBeans, expertiseNames, expertiseDetails, myExpertiseViews);
    }

    /**
     * Builds the new-invite payload: each topic's detail text is copied from its view into the
     * matching entry, then the list is serialized by Gson into a JSONArray under expertiseDetails,
     * so two chosen topics give a two-element array; the loading dialog is dismissed in both
     * callbacks.
     */
    private void addMeetExert(String description, ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails,
                              String targetUserId, String meetTime, String meetPlace) throws JSONException {
        LoadingDialog loadingDialog = LoadingDialog.newInstance("正在约见...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);


        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("description", description);
        paramsMap.put("targetUserId", targetUserId);
        paramsMap.put("meetTime", meetTime);
        paramsMap.put("meetPlace", meetPlace);
        //将各话题视图中的描述写入detail
        for (int i = 0; i < expertiseDetails.size(); i++) {
            expertiseDetails.get(i).setDetail(myExpertiseViews.get(i).getExpertiseDetail());
        }
        // Going through Gson text gives JSONObject a JSONArray rather than the raw list; new
        // JSONArray throws JSONException on bad text, which the caller in onClick catches.
        paramsMap.put("expertiseDetails", new JSONArray(new Gson().toJson(expertiseDetails)));

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app.example/app/meet/add", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                loadingDialog.dismiss();
                // Codes 404 and 2000 get specific messages, a missing target user or an invitation
                // already existing between the two users; any other code shows the server's
                // message.
                switch (errorCode){
                    case 404:
                        ToastUtils.showToast("找不到对应菁英");
                        break;
                    case 2000:
                        ToastUtils.showToast("该用户对您发起邀约或您已邀约该用户");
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
                // Created only on the first success, from the meet ID parsed out of the response,
                // then made non-cancelable before showing.
                if(summitMeetDialog == null){
                    summitMeetDialog = SummitMeetDialog.newInstanceByMeet(JSONParser.getMeetId(jsonObject));
                }
                summitMeetDialog.setCancelable(false);
                summitMeetDialog.show(getSupportFragmentManager(), TAG);
            }
        });
    }

    /**
     * Sends only id, description, meetTime and meetPlace; the expertiseDetails and targetUserId
     * parameters are not put into the request.
     */
    private void updateMeet(String description, ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails,
                            String targetUserId, String meetTime, String meetPlace) throws JSONException {
        LoadingDialog loadingDialog = LoadingDialog.newInstance("正在更新约见...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);


        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", getIntent().getStringExtra("meetId"));
        paramsMap.put("description", description);
        paramsMap.put("meetTime", meetTime);
        paramsMap.put("meetPlace", meetPlace);

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app.example/app/meet/update", new JSONObject(paramsMap), new HttpRequestCallBack() {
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
                // The broadcast tells listening screens that the meet changed; the confirm screen
                // for the same meetId then opens and this screen finishes.
                sendBroadcast(new Intent("com.pintu.ganjiang.finish.update.meet"));
                ConfirmMeetActivity.actionStart(EditInviteActivity.this, getIntent().getStringExtra("meetId"));
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        // Copies each topic view's current text into its entry when the screen stops, so the typed
        // details are held in expertiseDetails; the loop reads myExpertiseViews at the same index
        // and needs it to be at least as long.
        if(expertiseDetails.size() > 0){
            for (int i = 0; i < expertiseDetails.size(); i++) {
                expertiseDetails.get(i).setDetail(myExpertiseViews.get(i).getExpertiseDetail());
            }
        }
        super.onStop();
    }

    private void refreshUiByMeet(){

        tv_title.setText("修 改 信 息");
        MeetStatusIconUtils.setMeetStatusIcon(this, false, "pending");
        if(iv_avatar.getTag() == null || !iv_avatar.getTag().equals(getIntent().getStringExtra("avatar"))){
            ImageLoader.getInstance().displayImage(getIntent().getStringExtra("avatar"), iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            iv_avatar.setTag(getIntent().getStringExtra("avatar"));
        }
        tv_name.setText("约见菁英：" + getIntent().getStringExtra("name"));
        // Here price is an int extra with default 0, so a missing price also shows the free label.
        if(getIntent().getIntExtra("price", 0) == 0){
            tv_price_time.setText("本次约见免费");
        }else {
            tv_price_time.setText("费用：" + getIntent().getIntExtra("price", 0) + "元/次");
        }
        et_meet_time.setText(getIntent().getStringExtra("time"));
        et_meet_time.setSelection(et_meet_time.length());
        // Time and location are flagged valid when the prefill is over 2 characters; setText has
        // already run their watchers, which accept 2 to 50.
        if(et_meet_time.length() > 2){
            b_time = true;
        }

        et_meet_location.setText(getIntent().getStringExtra("location"));
        et_meet_location.setSelection(et_meet_location.length());
        if(et_meet_location.length() > 2){
            b_location = true;
        }
    }

    /**
     * The only place that toggles the submit button: full opacity and enabled when all four flags
     * are true, otherwise half opacity and disabled.
     */
    private void setBtnEnable(){
        if(b_introduce && b_expertise && b_time && b_location){
            tv_invite.setAlpha(1);
            tv_invite.setEnabled(true);
        }else {
            tv_invite.setAlpha(0.5f);
            tv_invite.setEnabled(false);
        }
    }



    /**
     * One watcher per field, keyed by that field's view ID so onTextChanged knows which flag to
     * update.
     */
    private class EditInviteWatcher implements TextWatcher{

        private int editTextId;

        public EditInviteWatcher(int editTextId) {
            this.editTextId = editTextId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text over 50 characters is cut to its first 49 for the length check only, and the
            // field's content is left as typed; 60 characters become 49, which falls in the 2 to
            // 50 range and counts as valid.
            if(s.length() > 50){
                s = s.subSequence(0, 49);
            }
            switch (editTextId){
                case R.id.et_introduce:
                    // Valid means 2 to 50 characters; an empty field or a single character clears
                    // the flag.
                    if(s.length() < 2 || s.length() > 50){
                        b_introduce = false;
                    }else {
                        b_introduce = true;
                    }
                    break;

                case R.id.et_meet_time:
                    if(s.length() < 2 || s.length() > 50){
                        b_time = false;
                    }else {
                        b_time = true;
                    }
                    break;

                case R.id.et_meet_location:
                    if(s.length() < 2 || s.length() > 50){
                        b_location = false;
                    }else {
                        b_location = true;
                    }
                    break;
            }
            // Re-evaluated after every edit so the button follows the fields as the user types.
            setBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.add.meet");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Finishes this screen when the add-meet broadcast registered in registerReceiver arrives.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate, so the receiver is not left registered
        // after the activity is destroyed.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
