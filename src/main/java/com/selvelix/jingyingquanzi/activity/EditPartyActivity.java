/*
 * Drives a screen that either creates a new party or edits an existing one, then submits it to the
 * server. onCreate reads the mode flags from the intent. initViewAndData wires the views, then
 * either fills in the poster's profile for a new party or fetches the party detail and fills the
 * form from it. Six boolean flags record whether each field is valid; text watchers, the date and
 * time pickers and the location result update them. setBtnEnable dims the send button unless all
 * six are true, and addParty checks them in order before posting. A successful submit shows a
 * confirmation dialog, and a successful delete closes the screen.
 */
package com.selvelix.jingyingquanzi.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.model.LocationBean;
import com.selvelix.jingyingquanzi.model.PartyDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.JSONUtils;
import com.selvelix.jingyingquanzi.utils.KeyBoardUtil;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tappable row and button, so one onClick switch on view id
 * handles all of them.
 */
public class EditPartyActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_name, tv_position, tv_send, tv_date_arrow, tv_location_arrow, tv_time_arrow,
            tv_date, tv_time, tv_location, tv_delete_party, tv_save_edit;
    private EditText et_title, et_description, et_price, et_people_num;

    private LinearLayout ll_date, ll_location, ll_time, ll_bottom;

    private ImageView iv_avatar;

    /**
     * Holds the chosen place. It is built from the loaded party in editPartyRefresh or from the
     * chooser's result in onActivityResult, and addParty reads its name, city, lng and lat once
     * b_location is true.
     */
    private LocationBean locationBean;

    /**
     * Stays null until the detail request succeeds. editPartyRefresh and deleteParty both read it,
     * so deleting depends on the detail having loaded.
     */
    private PartyDetailBean partyDetailBean;

    /**
     * isNew chooses the add or edit endpoint in addParty and decides whether an _id is sent;
     * hasResult decides whether setResult is called after a successful submit.
     */
    private boolean isNew = false;
    private boolean hasResult = false;

    /**
     * One validity flag per field, all false at the start, so a new party's send button begins
     * dimmed. The watchers, the pickers and onActivityResult flip them, and editPartyRefresh sets
     * b_time and b_location directly.
     */
    private boolean b_title = false;
    private boolean b_description = false;
    private boolean b_price = false;
    private boolean b_headcount = false;
    private boolean b_location = false;
    private boolean b_time = false; //时间不符合规则或为空，为false

    private boolean isToday = false;
    /**
     * When the screen was opened with this extra, both the back button and the back key open
     * MainActivity before finishing.
     */
    private boolean isNotification = false;
    /**
     * This class's own constant with value 1, passed to setResult on a successful submit. Inside
     * this class it hides the inherited Activity.RESULT_OK, which is -1.
     */
    public static int RESULT_OK = 1;

    private FrameLayout fl_parent, fl_bottom;

    /**
     * Opens the screen to create a new party and expects a result back. The context is cast to
     * Activity, so passing any other Context throws ClassCastException.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, EditPartyActivity.class);
        intent.putExtra("isNew", true);
        intent.putExtra("hasResult", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen to edit an existing party by id and expects a result, so a successful save
     * calls setResult.
     */
    public static void actionStartEdit(Context context, String partyId, int requestCode) {
        Intent intent = new Intent(context, EditPartyActivity.class);
        intent.putExtra("isNew", false);
        intent.putExtra("partyId", partyId);
        intent.putExtra("hasResult", true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the edit screen without asking for a result, so hasResult is false and addParty skips
     * setResult. None of the three builders sets isNotification.
     */
    public static void actionStart(Context context, String partyId) {
        Intent intent = new Intent(context, EditPartyActivity.class);
        intent.putExtra("isNew", false);
        intent.putExtra("partyId", partyId);
        intent.putExtra("hasResult", false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_party);
        // The flags must be read before initViewAndData runs, because that method branches on
        // isNew.
        isNotification = getIntent().getBooleanExtra("isNotification", false);
        isNew = getIntent().getBooleanExtra("isNew", false);
        // The field's own initial value, false, serves as the default when the extra is absent.
        hasResult = getIntent().getBooleanExtra("hasResult", hasResult);
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);


        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        iv_avatar = ViewUtils.findViewById(this, R.id.iv_avatar);
        tv_name = ViewUtils.findViewById(this, R.id.tv_name);
        tv_position = ViewUtils.findViewById(this, R.id.tv_position);
        tv_send = ViewUtils.findViewById(this, R.id.tv_send);
        tv_send.setOnClickListener(this);

        et_title = ViewUtils.findViewById(this, R.id.et_title);
        // Each watcher keeps its field's view id, so one watcher class can validate all four text
        // fields through a switch.
        et_title.addTextChangedListener(new PartyTextWatch(et_title.getId()));
        et_description = ViewUtils.findViewById(this, R.id.et_description);
        et_description.addTextChangedListener(new PartyTextWatch(et_description.getId()));
        et_price = ViewUtils.findViewById(this, R.id.et_price);
        et_price.addTextChangedListener(new PartyTextWatch(et_price.getId()));
        et_people_num = ViewUtils.findViewById(this, R.id.et_people_num);
        et_people_num.addTextChangedListener(new PartyTextWatch(et_people_num.getId()));

        tv_date = ViewUtils.findViewById(this, R.id.tv_date);
        tv_date_arrow = ViewUtils.findViewById(this, R.id.tv_date_arrow);
        tv_location = ViewUtils.findViewById(this, R.id.tv_location);
        tv_location_arrow = ViewUtils.findViewById(this, R.id.tv_locatiom_arrow);

        ll_date = ViewUtils.findViewById(this, R.id.ll_date);
        // ll_date and ll_time may be given replacement listeners later by editPartyRefresh, which
        // overrides this registration.
        ll_date.setOnClickListener(this);
        ll_location = ViewUtils.findViewById(this, R.id.ll_location);
        ll_location.setOnClickListener(this);
        ll_time = ViewUtils.findViewById(this, R.id.ll_time);
        ll_time.setOnClickListener(this);

        tv_time = ViewUtils.findViewById(this, R.id.tv_time);
        tv_time_arrow = ViewUtils.findViewById(this, R.id.tv_time_arrow);

        ll_bottom = ViewUtils.findViewById(this, R.id.ll_bottom);

        tv_delete_party = ViewUtils.findViewById(this, R.id.tv_delete_party);
        tv_delete_party.setOnClickListener(this);

        tv_save_edit = ViewUtils.findViewById(this, R.id.tv_save_edit);
        tv_save_edit.setOnClickListener(this);

        // Tapping these rows focuses the matching field and opens the keyboard. In edit mode, the
        // price and head-count rows can be rewired to show a toast instead.
        findViewById(R.id.ll_title).setOnClickListener(this);
        findViewById(R.id.ll_price).setOnClickListener(this);
        findViewById(R.id.ll_people_num).setOnClickListener(this);

        fl_parent = ViewUtils.findViewById(this, R.id.fl_parent);
        fl_bottom = ViewUtils.findViewById(this, R.id.fl_bottom);
        Utils.addLayoutListener(this, fl_parent, fl_bottom);

        // A new party needs only the local profile. An existing party needs a network round trip
        // first, and the form is filled when that request succeeds.
        if (isNew) {
            addPartyRefresh();
        } else {
            getPartyDetail(getIntent().getStringExtra("partyId"));
        }
    }

    /**
     * Runs only from the detail request's success callback. The header shows the logged-in user's
     * profile, not a publisher taken from the party. The avatar URL gets a fixed suffix before
     * loading.
     */
    private void editPartyRefresh() {
        tv_title.setText("修 改 聚 会");
        // The tag remembers which URL was last loaded, so calling this again for the same user
        // does not reload the image.
        if (iv_avatar.getTag() == null || !iv_avatar.getTag().equals(GlobalValue.getInstance().getLoginBean().getImageOrAvatar())) {
            ImageLoader.getInstance().displayImage(
                    GlobalValue.getInstance().getLoginBean().getImageOrAvatar() + "@!zz-app-list",
                    iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            iv_avatar.setTag(GlobalValue.getInstance().getLoginBean().getImageOrAvatar());
        }
        tv_name.setText("发布人: " + GlobalValue.getInstance().getLoginBean().getName());
        // Joins the user's positions with commas, for example ["A","B"] gives "A,B". The trailing
        // comma is removed only inside the non-empty branch, because deleteCharAt on an empty
        // builder would throw.
        StringBuilder position = new StringBuilder();
        if (GlobalValue.getInstance().getLoginBean().getPosition() != null &&
                GlobalValue.getInstance().getLoginBean().getPosition().size() > 0) {
            for (int i = 0; i < GlobalValue.getInstance().getLoginBean().getPosition().size(); i++) {
                position.append(GlobalValue.getInstance().getLoginBean().getPosition().get(i) + ",");
            }
            position.deleteCharAt(position.length() - 1);
        }
        tv_position.setText(position);

        // Each setText fires PartyTextWatch, so b_title, b_description, b_price and b_headcount
        // are recomputed from the loaded values. setSelection then puts the cursor at the end of
        // the text.
        et_title.setText(partyDetailBean.getTitle());
        et_title.setSelection(et_title.getText().length());
        et_description.setText(partyDetailBean.getDescription());
        et_description.setSelection(et_description.getText().length());
        // The numeric price and head count are turned into text. A price of 200 becomes "200", and
        // its length of 3 makes the watcher set b_price to true.
        et_price.setText(partyDetailBean.getPrice() + "");
        et_price.setSelection(et_price.getText().length());
        et_people_num.setText(partyDetailBean.getHeadCount() + "");
        et_people_num.setSelection(et_people_num.getText().length());

        // The date and the time both come from the single party timestamp. Their arrows are hidden
        // because a value is already shown.
        tv_date.setText(Utils.getDate(partyDetailBean.getTime()));
        tv_date_arrow.setVisibility(View.GONE);
        tv_time.setText(Utils.getTime(partyDetailBean.getTime()));
        tv_time_arrow.setVisibility(View.GONE);
        // Date, time and location have no text watcher, so their flags are set here by hand.
        b_time = true;

        locationBean = new LocationBean();
        locationBean.setCity(partyDetailBean.getCity());
        locationBean.setProvince(partyDetailBean.getProvince());
        locationBean.setName(partyDetailBean.getAddress());
        // The coordinate list holds longitude at index 0 and latitude at index 1, the same order
        // addParty uses when it rebuilds the list.
        locationBean.setLng(partyDetailBean.getCoordinate().get(0));
        locationBean.setLat(partyDetailBean.getCoordinate().get(1));

        tv_location.setText(partyDetailBean.getAddress());
        tv_location_arrow.setVisibility(View.GONE);
        b_location = true;

        if ("online".equals(partyDetailBean.getStatus())) {  //已发布的聚会
            ll_bottom.setVisibility(View.VISIBLE);
            tv_send.setVisibility(View.GONE);

            if (Utils.isPartyStart(partyDetailBean.getTime())) {// 已过开始时间的聚会 不可修改时间
                // Replacing the listeners means onClick never receives ll_time or ll_date again,
                // so the pickers cannot open for the rest of this activity's life.
                ll_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast(EditPartyActivity.this, "聚会时间已过，无法修改时间");
                    }
                });
                ll_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast(EditPartyActivity.this, "聚会时间已过，无法修改时间");
                    }
                });
            }

            //已经有人参加的聚会， 不可修改价格和人数，不可删除聚会
            if (partyDetailBean.getPartyApply() != null && partyDetailBean.getPartyApply().size() > 0) {
                // Disabling the fields alone does not stop their rows from taking clicks. The
                // rows' listeners are therefore swapped for toasts, and the delete button is
                // disabled and dimmed.
                et_price.setEnabled(false);
                et_people_num.setEnabled(false);
                findViewById(R.id.ll_price).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast(EditPartyActivity.this, "已有人参与聚会，无法修改价格");
                    }
                });
                findViewById(R.id.ll_people_num).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast(EditPartyActivity.this, "已有人参与聚会，无法修改人数");
                    }
                });
                tv_delete_party.setEnabled(false);
                tv_delete_party.setAlpha(0.5f);
            }

        } else {
            // For a party that is not online, editing uses the send button instead of the save and
            // delete bar.
            tv_send.setVisibility(View.VISIBLE);
        }
        // setBtnEnable changes only tv_send's alpha. tv_save_edit is never dimmed, but addParty
        // still validates every field before posting.
        setBtnEnable();
    }

    /**
     * Posts {"_id": partyId} to the party detail endpoint. On success it parses the response and
     * fills the form. On failure it only shows the message, which leaves partyDetailBean null and
     * the form empty.
     */
    private void getPartyDetail(String partyId) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("_id", partyId);
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/party/detail",
                new JSONObject(paramsMap), new HttpRequestCallBack() {
                    @Override
                    public void onFailed(int errorType, int errorCode, String msg) {
                        super.onFailed(errorType, errorCode, msg);
                        ToastUtils.showToast(msg);
                    }

                    @Override
                    public void onSucceed(JSONObject jsonObject) {
                        super.onSucceed(jsonObject);
                        partyDetailBean = JSONParser.getPartyDetail(jsonObject);
                        editPartyRefresh();
                    }
                }
        );
    }

    private void addPartyRefresh() {  //刷新创建聚会里的用户信息
        tv_title.setText("发 起 聚 会");
        // Unlike the edit path, this uses getAvatar with no URL suffix. The tag check again skips
        // reloading an unchanged image.
        if (iv_avatar.getTag() == null || !iv_avatar.getTag().equals(GlobalValue.getInstance().getLoginBean().getAvatar())) {
            ImageLoader.getInstance().displayImage(
                    GlobalValue.getInstance().getLoginBean().getAvatar(),
                    iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            iv_avatar.setTag(GlobalValue.getInstance().getLoginBean().getAvatar());
        }
        tv_name.setText("发布人: " + GlobalValue.getInstance().getLoginBean().getName());
        StringBuilder position = new StringBuilder();
        if (GlobalValue.getInstance().getLoginBean().getPosition() != null &&
                GlobalValue.getInstance().getLoginBean().getPosition().size() > 0) {
            for (int i = 0; i < GlobalValue.getInstance().getLoginBean().getPosition().size(); i++) {
                position.append(GlobalValue.getInstance().getLoginBean().getPosition().get(i) + ",");
            }
            position.deleteCharAt(position.length() - 1);
        }
        tv_position.setText(position);

        tv_send.setVisibility(View.VISIBLE);

        // Every flag is still false at this point, so the send button is dimmed.
        setBtnEnable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title:
                et_title.requestFocus();
                KeyBoardUtil.openKeybord(et_title, EditPartyActivity.this);
                break;
            case R.id.ll_price:
                et_price.requestFocus();
                KeyBoardUtil.openKeybord(et_price, EditPartyActivity.this);
                break;
            case R.id.ll_people_num:
                et_people_num.requestFocus();
                KeyBoardUtil.openKeybord(et_people_num, EditPartyActivity.this);
                break;
            case R.id.ll_location:
                // Request code 0 is the one onActivityResult checks when the chooser returns.
                ChooseLocationActivity.actionStart(this, 0);
                break;
            case R.id.ll_date:
                // A new builder is made on each tap, so each dialog writes the date into empty
                // text.
                final StringBuilder dateBuilder = new StringBuilder();
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_date.setVisibility(View.VISIBLE);
                        tv_date_arrow.setVisibility(View.GONE);

                        dateBuilder.append(year + "-");

                        // DatePicker months are zero-based, so 1 is added, and single digits get a
                        // leading zero. For example, monthOfYear 2 becomes "03-" and dayOfMonth 5
                        // becomes "05".
                        dateBuilder.append((monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1) + "-" : (monthOfYear + 1) + "-");

                        dateBuilder.append((dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
                        tv_date.setText(dateBuilder.toString());

                        // Checks the combined "date time" string. The toast asks for a time at
                        // least an hour later.
                        if (Utils.isTimeCorrent(tv_date.getText().toString() + " " + tv_time.getText().toString())) {
                            b_time = true;
                        } else {
                            b_time = false;
                            // When no time has been chosen yet, a failed check keeps the date. The
                            // date is cleared and the arrow restored only when a time is present
                            // and the combined value fails.
                            if (!StringUtils.isBlank(tv_time.getText().toString())) {
                                ToastUtils.showToast("请选择一个小时之后的时间");
                                tv_date.setText("");
                                tv_date.setVisibility(View.INVISIBLE);
                                tv_date_arrow.setVisibility(View.VISIBLE);
                            }
                        }
                        setBtnEnable();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.ll_time:
                final StringBuilder timeBuilder = new StringBuilder();
                TimePickerDialog pickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        tv_time.setVisibility(View.VISIBLE);
                        tv_time_arrow.setVisibility(View.GONE);

                        // Pads both parts to two digits, so hour 9 and minute 5 become "09:05".
                        // The final true argument makes the dialog use the 24-hour format.
                        timeBuilder.append(hourOfDay < 10 ? "0" + hourOfDay + ":" : hourOfDay + ":");
                        timeBuilder.append(minute < 10 ? "0" + minute : minute);
                        tv_time.setText(timeBuilder.toString());

                        // Unlike the date branch, a failed check here always clears the time and
                        // shows the toast, even when no date has been set.
                        if (Utils.isTimeCorrent(tv_date.getText().toString() + " " + tv_time.getText().toString())) {
                            b_time = true;
                        } else {
                            b_time = false;
                            ToastUtils.showToast("请选择一个小时之后的时间");
                            tv_time.setText("");
                            tv_time.setVisibility(View.INVISIBLE);
                            tv_time_arrow.setVisibility(View.VISIBLE);
                        }
                        setBtnEnable();
                    }
                }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
                pickerDialog.show();
                break;
            // Both buttons share one submit path. addParty uses isNew to choose the add or edit
            // endpoint.
            case R.id.tv_send:
            case R.id.tv_save_edit:
                addParty();
                break;
            case R.id.tv_delete_party:
                deleteParty();
                break;
            case R.id.tv_back:
                if (isNotification) {
                    MainActivity.actionStart(this);
                    finish();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Only request code 0 with result code 1 is handled, and data is read without a null check in
     * that case. Missing lat or lng default to 0.0. Province is not set here; addParty does not
     * send it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            locationBean = new LocationBean();
            locationBean.setName(data.getStringExtra("location"));
            locationBean.setLat(data.getDoubleExtra("lat", 0.0));
            locationBean.setLng(data.getDoubleExtra("lng", 0.0));
            locationBean.setCity(data.getStringExtra("city"));

            tv_location_arrow.setVisibility(View.GONE);
            tv_location.setText(locationBean.getName());
            b_location = true;
            setBtnEnable();
        }
    }

    /**
     * Only the button's look changes; it stays clickable. A tap on a dimmed button reaches
     * addParty, which names the first invalid field.
     */
    private void setBtnEnable() {
        if (b_title && b_description && b_price && b_headcount && b_location && b_time) {
            tv_send.setAlpha(1.0f);
        } else {
            tv_send.setAlpha(0.5f);
        }
    }

    /**
     * Validates in a fixed order (title, description, price, head count, time, location) and stops
     * at the first failure with its own toast. Nothing is sent unless all six pass.
     */
    private void addParty() {
        if (!b_title) {
            ToastUtils.showToast("聚会标题应为5-30字");
            return;
        }
        if (!b_description) {
            ToastUtils.showToast("请输入聚会简介");
            return;
        }
        if (!b_price) {
            ToastUtils.showToast("请输入坐席价值");
            return;
        }
        if (!b_headcount) {
            ToastUtils.showToast("聚会应为1-500人");
            return;
        }
        if (!b_time) {
            ToastUtils.showToast("请选择聚会时间");
            return;
        }
        if (!b_location) {
            ToastUtils.showToast("请选择聚会地点");
            return;
        }
        // The non-cancelable loading dialog and the disabled send button block a second submit.
        // Failure paths re-enable the button; a successful submit leaves it disabled.
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在提交聚会...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);
        tv_send.setEnabled(false);

        // Hides the keyboard through the focused view's window token before the request goes out.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        String url;
        if (isNew) {
            url = "http://api.example/app/party/add";
        } else {
            url = "http://api.example/app/party/edit";
        }
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        if (!isNew)
            paramsMap.put("_id", getIntent().getStringExtra("partyId"));
        // Joins the date and time text with a space and hands the result to Utils.formatTime for
        // the time field.
        paramsMap.put("time", Utils.formatTime(tv_date.getText().toString() + " " + tv_time.getText().toString()));
        paramsMap.put("title", et_title.getText().toString());
        paramsMap.put("description", et_description.getText().toString());
        // The watchers limit price and head count to 1–9 characters, so a digit string of that
        // length fits in an int.
        paramsMap.put("price", Integer.parseInt(et_price.getText().toString()));
        paramsMap.put("headCount", Integer.parseInt(et_people_num.getText().toString()));
        paramsMap.put("address", locationBean.getName());
        paramsMap.put("city", locationBean.getCity());
        // Rebuilds the coordinate as a JSON array of [lng, lat], matching the order read in
        // editPartyRefresh.
        ArrayList<Double> coordinate = new ArrayList<>();
        coordinate.add(locationBean.getLng());
        coordinate.add(locationBean.getLat());
        paramsMap.put("coordinate", new JSONArray(coordinate));

        HttpUtils_2.getInstance(this).sendPostRequest(TAG, url, new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                loadingDialog.dismiss();
                // Error code 2000 gets a fixed message saying the user is not yet an elite member
                // and cannot start a party. Every other code shows the server's message.
                switch (errorCode){
                    case 2000:
                        ToastUtils.showToast("您还不是菁英，不能发起聚会");
                        break;
                    default:
                        ToastUtils.showToast(msg);
                        break;
                }
                tv_send.setEnabled(true);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                loadingDialog.dismiss();
                // Success needs a "result" object in the response. Without one, the user is asked
                // to retry and the send button is enabled again.
                JSONObject resultObject = JSONUtils.getJSONObject(jsonObject, "result", null);
                if (resultObject == null) {
                    ToastUtils.showToast("发起聚会失败，请重试");
                    tv_send.setEnabled(true);
                } else {
                    // The new or edited party's _id, or "" when missing, is passed to the
                    // confirmation dialog. That dialog cannot be dismissed by cancelling, and the
                    // activity itself is not finished here.
                    String partyId = JSONUtils.getString(resultObject, "_id", "");
                    SummitMeetDialog summitMeetDialog = SummitMeetDialog.newInstanceByAddParty(partyId);
                    summitMeetDialog.setCancelable(false);
                    summitMeetDialog.show(getSupportFragmentManager(), TAG);
                    // The result is set only when the caller asked for one through hasResult.
                    if (hasResult)
                        setResult(RESULT_OK);
                }
            }
        });
    }

    /**
     * For notification launches, back opens MainActivity and finishes. The key is then still
     * passed to super, so the default back handling runs as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isNotification && keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity.actionStart(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes using partyDetailBean's _id rather than the intent's partyId. On success it shows a
     * toast and finishes without setting a result; on failure it only dismisses the loading
     * dialog.
     */
    private void deleteParty() {
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在删除聚会...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("_id", partyDetailBean.get_id());
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/party/delete", new JSONObject(paramsMap),
                new HttpRequestCallBack() {
                    @Override
                    public void onSucceed(JSONObject jsonObject) {
                        super.onSucceed(jsonObject);
                        loadingDialog.dismiss();
                        ToastUtil.showToast(EditPartyActivity.this, "聚会已删除");
                        finish();
                    }

                    @Override
                    public void onFailed(int errorType, int errorCode, String msg) {
                        super.onFailed(errorType, errorCode, msg);
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Watches one field identified by view id and re-checks the full current text on every change,
     * then refreshes the send button.
     */
    private class PartyTextWatch implements TextWatcher {
        private int editTextId;

        public PartyTextWatch(int id) {
            this.editTextId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (editTextId) {
                case R.id.et_title:
                    if (s.length() > 50)
                        s.subSequence(0, 49);
                    // The title is valid at 5 or more characters, so 4 characters give false and 5
                    // give true.
                    if (s.length() >= 5) {
                        b_title = true;
                    } else {
                        b_title = false;
                    }
                    break;
                case R.id.et_description:
                    if (s.length() > 50)
                        s.subSequence(0, 49);
                    // The description is valid when it has any non-empty text.
                    if (s.length() > 0) {
                        b_description = true;
                    } else {
                        b_description = false;
                    }
                    break;
                case R.id.et_price:
                    // Any non-empty price of at most nine digits (so that it fits an int) is accepted.
                    if (s.length() > 0 && s.length() < 10) {
                        b_price = true;
                    } else {
                        b_price = false;
                    }
                    break;
                case R.id.et_people_num:
                    // Head count must be 1 to 500 inclusive. The empty and length checks come first
                    // so parseInt never sees an empty string or more digits than an int holds.
                    if (s.length() > 0 && s.length() < 10 && Integer.parseInt(s.toString()) <= 500 && Integer.parseInt(s.toString()) > 0) {
                        // For example, "500" gives true while "0" or "501" gives false.
                        b_headcount = true;
                    } else {
                        b_headcount = false;
                    }
                    break;
                default:
                    break;
            }
            // Runs after every keystroke in any watched field, so the button's dimming always
            // matches the current flags.
            setBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
