/*
 * Shows one meet between two users, fetched by id from the server, and drives its life cycle:
 * accept, edit, pay, complete, comment, cancel or reject, refund, and chat. getMeetDetail posts
 * the id, parses the reply into meetDetailBean, and hands it to refreshUI. refreshUI calls
 * setNowStatus, which decides from the status and the viewer's role what the two main buttons say
 * and stores the matching codes in action1 and action2. onClick dispatches on those codes. Actions
 * that change the meet either patch the bean and redraw, or drop the bean and fetch again. Three
 * broadcast receivers are registered in onCreate and unregistered in onDestroy; they let other
 * screens close, cancel or reload this one.
 */
package com.selvelix.jingyingquanzi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.fragment.PayDialog;
import com.selvelix.jingyingquanzi.fragment.RefundDialog;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.model.MeetDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.JSONUtils;
import com.selvelix.jingyingquanzi.utils.MeetStatusIconUtils;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.selvelix.jingyingquanzi.view.ExpertiseView;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmMeetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used by actionStartByChat, so the chat screen can tell this screen's result
     * apart from others.
     */
    public static int RequestCode = 12;
    /**
     * As a static field of the same name, this hides Activity.RESULT_OK (-1) inside this class, so
     * setResult(RESULT_OK) sends 1. A caller must compare against ConfirmMeetActivity.RESULT_OK
     * rather than Activity.RESULT_OK.
     */
    public static int RESULT_OK = 1;
    private TextView tv_title, tv_name, tv_price, tv_description, tv_time_title, tv_location_title, tv_time, tv_location, tv_pending, tv_cancel_meet, tv_edit_info, tv_comment_title, tv_comment_content;
    private ImageView iv_avatar;
    private LinearLayout ll_expertise;
    private LinearLayout ll_chat, ll_comment, ll_edit_comment_content, ll_comment_content;
    private SummitMeetDialog summitMeetDialog;
    /**
     * Action codes 1 to 8 share one value space. setNowStatus stores them in action1 and action2,
     * and the two inner switches in onClick read them back.
     */
    private final int CANCEL_MEET = 1;
    private final int ACCPET_MEET = 2;
    private final int EDIT_MEET = 3;
    private final int PAY = 4;
    private final int IM = 5;
    private final int REFUND = 6;
    private final int COMPETE_MEET = 7;
    private final int COMMENT = 8;
    private MeetDetailBean meetDetailBean;
    /**
     * action1 is dispatched when tv_cancel_meet is clicked and action2 when tv_edit_info is
     * clicked. setNowStatus assigns them only in branches that set those buttons' labels; other
     * branches leave the values from the previous refresh.
     */
    private int action1, action2;
    private PayDialog payDialog;
    private RefundDialog refundDialog;
    /**
     * Set from the launching intent. When true, back opens MainActivity before finishing, unless
     * the byUri path applies first.
     */
    private boolean isNotification = false;
    private TextView tv_refund_right, tv_refund;
    private EditText et_edit_comment_content;
    /**
     * When true and the detail has loaded, both the back view and the hardware back key open the
     * other party's ExpertDetailActivity instead of just finishing.
     */
    private boolean byUri = false;
    /**
     * When true, the chat row ends this screen with a result instead of opening a new private
     * chat, because the caller is already the chat.
     */
    private boolean byChat = false;

    /**
     * Plain launch with only the meet id; all three flags stay false.
     */
    public static void actionStart(Context context, String id) {
        Intent intent = new Intent(context, ConfirmMeetActivity.class);
        intent.putExtra("meetId", id);
        context.startActivity(intent);
    }

    /**
     * Launch that sets byUri, so leaving goes to the other party's detail page.
     */
    public static void actionStartByUri(Context context, String id) {
        Intent intent = new Intent(context, ConfirmMeetActivity.class);
        intent.putExtra("byUri", true);
        intent.putExtra("meetId", id);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so it must be one or the cast throws ClassCastException.
     * The activity is started for a result so the caller receives setResult from the chat row.
     */
    public static void actionStartByChat(Context context, String id) {
        Intent intent = new Intent(context, ConfirmMeetActivity.class);
        intent.putExtra("meetId", id);
        intent.putExtra("byChat", true);
        ((Activity) context).startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are read before the detail request is sent, and the defaults are the fields'
        // own false values.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_meet);
        isNotification = getIntent().getBooleanExtra("isNotification", false);
        byChat = getIntent().getBooleanExtra("byChat", byChat);
        byUri = getIntent().getBooleanExtra("byUri", byUri);
        // The request is sent before the views are bound. Its success handler calls refreshUI,
        // which needs every view field set by initViewAndData.
        getMeetDetail();
        initViewAndData();
        // Pairs with the three unregisterReceiver calls in onDestroy; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver();
    }

    /**
     * Binds every view the status logic touches and wires the clickable ones to onClick. The row
     * ll_chat is only found here, and its visibility is driven by setNowStatus.
     */
    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_name = ViewUtils.findViewById(this, R.id.tv_name);
        tv_price = ViewUtils.findViewById(this, R.id.tv_price);
        tv_description = ViewUtils.findViewById(this, R.id.tv_description);
        tv_time_title = ViewUtils.findViewById(this, R.id.tv_time_title);
        tv_location_title = ViewUtils.findViewById(this, R.id.tv_location_title);
        tv_time = ViewUtils.findViewById(this, R.id.tv_date);
        tv_location = ViewUtils.findViewById(this, R.id.tv_location);
        iv_avatar = ViewUtils.findViewById(this, R.id.iv_avatar);
        ll_expertise = (LinearLayout) findViewById(R.id.ll_expertise);
        ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        tv_pending = ViewUtils.findViewById(this, R.id.tv_pending);
        ll_comment.setOnClickListener(this);
        tv_cancel_meet = ViewUtils.findViewById(this, R.id.tv_cancel_meet);
        tv_cancel_meet.setOnClickListener(this);
        tv_edit_info = ViewUtils.findViewById(this, R.id.tv_edit_info);
        tv_edit_info.setOnClickListener(this);
        tv_refund = ViewUtils.findViewById(this, R.id.tv_refund);
        tv_refund.setOnClickListener(this);
        tv_refund_right = ViewUtils.findViewById(this, R.id.tv_refund_right);
        tv_refund_right.setOnClickListener(this);
        ll_edit_comment_content = ViewUtils.findViewById(this, R.id.ll_edit_comment_content);
        et_edit_comment_content = ViewUtils.findViewById(this, R.id.et_edit_comment_content);
        ll_comment_content = ViewUtils.findViewById(this, R.id.ll_comment_content);
        tv_comment_content = ViewUtils.findViewById(this, R.id.tv_comment_content);
        tv_comment_title = ViewUtils.findViewById(this, R.id.tv_comment_title);

    }

    /**
     * Each branch reads meetDetailBean, and the guard above ensures it is loaded.
     */
    @Override
    public void onClick(View v) {
        // While the meet reloads (the bean is null), only back works.
        if (meetDetailBean == null && v.getId() != R.id.tv_back) return;
        switch (v.getId()) {
            // The chat row. The other party is chosen by checking whether the viewer is the
            // target. If so, the chat opens with the requester; otherwise it opens with the
            // target. For example, with viewer id A, requester A and target B, the check fails and
            // the chat opens with B.
            case R.id.ll_comment:
                // With byChat set, the chat that launched this screen is already open, so the
                // screen returns a result and closes instead of stacking a second chat.
                if (byChat) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (GlobalValue.getInstance().getLoginBean().get_id().equals(meetDetailBean.getTargetUserId())) {
                        RongIM.getInstance().startPrivateChat(ConfirmMeetActivity.this, meetDetailBean.getUserId(), meetDetailBean.getUserInfo().getName());
                    } else {
                        RongIM.getInstance().startPrivateChat(ConfirmMeetActivity.this, meetDetailBean.getTargetUserId(), meetDetailBean.getTargetUserInfo().getName());
                    }
                }
                break;
            case R.id.tv_edit_info:
                // action2 is one of ACCPET_MEET, EDIT_MEET, PAY or IM, as set by setNowStatus; any
                // other value does nothing.
                switch (action2) {
                    case ACCPET_MEET:
                        acceptMeet();
                        break;
                    case EDIT_MEET:
                        // Passes the current meet fields so the edit screen starts prefilled with
                        // the target's avatar, name, amount, time and place.
                        EditInviteActivity.actionStartByMeet(ConfirmMeetActivity.this,
                                meetDetailBean.get_id(),
                                meetDetailBean.getTargetUserInfo().getImageOrAvatar() + "@!zz-app-list",
                                meetDetailBean.getTargetUserInfo().getName(),
                                meetDetailBean.getAmount(),
                                meetDetailBean.getMeetTime(),
                                meetDetailBean.getMeetPlace());
                        break;
                    // The pay dialog is created once per screen with the order number, then
                    // reused. The success callback is replaced on every click, so it always reads
                    // the current meetDetailBean.
                    case PAY:
                        if (payDialog == null) {
                            payDialog = PayDialog.newInstance(meetDetailBean.getOrderInfo().getOrderNumber());
                        }
                        payDialog.setPaySuccessCallBack(new PayDialog.PaySuccessCallBack() {
                            @Override
                            public void pay(boolean isSuccess) {
                                // After a successful payment, SummitMeetDialog is shown for the
                                // other party, chosen by the same viewer-is-target rule as the
                                // chat row. A failed payment shows nothing here.
                                if (isSuccess) {
                                    if (GlobalValue.getInstance().getLoginBean().get_id().equals(meetDetailBean.getTargetUserId())) {
                                        summitMeetDialog = SummitMeetDialog.newInstanceByPay(meetDetailBean.getUserId(), meetDetailBean.getUserInfo().getName());
                                    } else {
                                        summitMeetDialog = SummitMeetDialog.newInstanceByPay(meetDetailBean.getTargetUserId(), meetDetailBean.getTargetUserInfo().getName());
                                    }
                                    summitMeetDialog.show(getSupportFragmentManager(), TAG);
                                }
                            }
                        });
                        payDialog.show(getSupportFragmentManager(), TAG);
                        break;
                    case IM:
                        if (GlobalValue.getInstance().getLoginBean().get_id().equals(meetDetailBean.getTargetUserId())) {
                            RongIM.getInstance().startPrivateChat(ConfirmMeetActivity.this, meetDetailBean.getUserId(), meetDetailBean.getUserInfo().getName());
                        } else {
                            RongIM.getInstance().startPrivateChat(ConfirmMeetActivity.this, meetDetailBean.getTargetUserId(), meetDetailBean.getTargetUserInfo().getName());
                        }
                        break;
                }
                break;
            case R.id.tv_cancel_meet:
                // action1 is one of CANCEL_MEET, COMPETE_MEET or COMMENT; any other value,
                // including IM, falls through with no effect.
                switch (action1) {
                    // The same cancel screen opens in REJECT mode for the target and in CANCEL
                    // mode for the requester, with the meet id in both cases.
                    case CANCEL_MEET:
                        if (GlobalValue.getInstance().getLoginBean().get_id().equals(meetDetailBean.getTargetUserId())) {
                            CancelMeetActivity.actionStart(ConfirmMeetActivity.this, CancelMeetActivity.REJECT, meetDetailBean.get_id());
                        } else {
                            CancelMeetActivity.actionStart(ConfirmMeetActivity.this, CancelMeetActivity.CANCEL, meetDetailBean.get_id());
                        }
                        break;
                    // Completing a meet goes through a confirmation dialog, and confirmMeet runs
                    // only when the user answers yes.
                    case COMPETE_MEET:
                        refundDialog = RefundDialog.newInstanceFinishMeet();
                        refundDialog.setOnCallBack(new RefundDialog.OnCallBack() {
                            @Override
                            public void sureConfirm(boolean isSure) {
                                if (isSure) {
                                    confirmMeet();
                                }
                            }
                        });
                        // Not cancelable, so the dialog can only be closed through its own
                        // buttons, which report the choice to sureConfirm.
                        refundDialog.setCancelable(false);
                        refundDialog.show(getSupportFragmentManager(), TAG);
                        break;
                    case COMMENT:
                        String content = et_edit_comment_content.getText().toString();
                        // A blank impression is refused with a toast and no request; otherwise the
                        // typed text is posted by addComment.
                        if (StringUtils.isBlank(content)) {
                            ToastUtils.showToast("请输入您对他的印象");
                        } else {
                            addComment(content);
                        }
                        break;
                }
                break;
            case R.id.tv_back:
                // This matches onKeyDown so the on-screen back and the hardware back behave the
                // same for a URI launch. It only applies once the detail has loaded; otherwise the
                // else path runs.
                if (byUri && meetDetailBean != null) {
                    if (GlobalValue.getInstance().getLoginBean().get_id().equals(meetDetailBean.getTargetUserId())) {
                        ExpertDetailActivity.actionStart(ConfirmMeetActivity.this, meetDetailBean.getUserId());
                        finish();
                    } else {
                        ExpertDetailActivity.actionStart(ConfirmMeetActivity.this, meetDetailBean.getTargetUserId());
                        finish();
                    }
                } else {
                    // From a notification there may be no screen underneath, so MainActivity is
                    // started before this one finishes.
                    if (isNotification) {
                        MainActivity.actionStart(ConfirmMeetActivity.this);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            case R.id.tv_refund:
                // A refund needs the order number and status, so it is refused when the detail has
                // no order number (getOrderInfo() itself is never null).
                if (StringUtils.isBlank(meetDetailBean.getOrderInfo().getOrderNumber())) {
                    ToastUtils.showToast("订单信息为空");
                } else {
                    refundDialog = RefundDialog.newInstance(true, false, meetDetailBean.getOrderInfo().getOrderNumber(), meetDetailBean.getOrderInfo().getOrderStatus());
                    refundDialog.show(getSupportFragmentManager(), TAG);
                }
                break;
            // Opens the refund dialog with two false flags and empty order values; it does not
            // read the order info, unlike the tv_refund branch.
            case R.id.tv_refund_right:
                refundDialog = RefundDialog.newInstance(false, false, "", "");
                refundDialog.show(getSupportFragmentManager(), TAG);
                break;
            default:
                break;
        }
    }

    /**
     * Marks a pending meet as accepted for the target user. The loading dialog cannot be
     * cancelled, which blocks further input until the reply is handled.
     */
    private void acceptMeet() {
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在接受约见...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", meetDetailBean.get_id());

        // On failure, the loading dialog is dismissed and the server message is shown as a toast,
        // and the meet is left unchanged.
        HttpUtils_2.getInstance(ConfirmMeetActivity.this).sendPostRequest(TAG, "https://api.example/app/meet/accept",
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
                        // Instead of fetching again, the status is patched locally to accept and
                        // the screen is redrawn from the patched bean.
                        meetDetailBean.setStatus("accept");
                        // setNowStatus appends expertise views without clearing them, so they must
                        // be removed before each redraw or the list would show every entry twice.
                        ll_expertise.removeAllViews();
                        refreshUI(meetDetailBean);
                        // Tells other screens that a meet was added or changed; this screen does
                        // not register for this action.
                        sendBroadcast(new Intent("com.pintu.ganjiang.finish.add.meet"));
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Loads the meet named by the launching intent's meetId extra. It is also called again after a
     * change to refresh from the server.
     */
    private void getMeetDetail() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", getIntent().getStringExtra("meetId"));
        HttpUtils_2.getInstance(ConfirmMeetActivity.this).sendPostRequest(TAG, "https://api.example/app/meet/detail",
                new JSONObject(paramsMap), new HttpRequestCallBack() {
                    @Override
                    public void onFailed(int errorType, int errorCode, String msg) {
                        super.onFailed(errorType, errorCode, msg);
                        // On failure only a toast appears, and the loading overlay fl_loading
                        // stays on screen.
                        ToastUtils.showToast(msg);
                    }

                    @Override
                    public void onSucceed(JSONObject jsonObject) {
                        super.onSucceed(jsonObject);
                        // A reply without a result object is treated as having no right to view
                        // this meet, so the screen shows a toast and closes instead of parsing.
                        if (JSONUtils.getJSONObject(jsonObject, "result", null) == null) {
                            ToastUtil.showToast(ConfirmMeetActivity.this, "暂无权限访问该隐私内容");
                            finish();
                            return;
                        }
                        // Parsing assigns the field, which also lifts the onClick guard that
                        // blocks everything but back while the bean is null.
                        meetDetailBean = JSONParser.getMeetDetail(jsonObject);
                        refreshUI(meetDetailBean);
                        // The overlay is hidden only after the first successful draw, so a failed
                        // load never reveals half-filled views.
                        findViewById(R.id.fl_loading).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Redraws everything that depends on the bean. The status icon and the role and
     * status-specific layout come first, then the price, time and place, which are the same for
     * both roles.
     */
    private void refreshUI(MeetDetailBean meetDetailBean) {
        MeetStatusIconUtils.setMeetStatusIcon(ConfirmMeetActivity.this, false, meetDetailBean.getStatus());
        setNowStatus(meetDetailBean);
        // An amount of exactly zero shows a free-meet label. Any other amount is placed between a
        // fee label and a per-meet unit suffix.
        if (meetDetailBean.getAmount() == 0) {
            tv_price.setText("本次约见免费");
        } else {
            tv_price.setText("费用：" + meetDetailBean.getAmount() + "元/次");
        }
        tv_time.setText(meetDetailBean.getMeetTime());
        tv_location.setText(meetDetailBean.getMeetPlace());
    }

    /**
     * Finishes this screen when another screen broadcasts the update-meet action.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Reacts to the cancel-meet action by relabelling the title in place instead of fetching
     * again.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            beCancel();
        }
    };

    /**
     * Reloads from the server on the refresh action.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bean is cleared first so clicks other than back are ignored until the new detail
            // arrives, and the expertise views are cleared so the redraw does not duplicate them.
            meetDetailBean = null;
            ll_expertise.removeAllViews();
            getMeetDetail();
        }
    };

    /**
     * Each of the three action strings maps to one receiver. All three are registered against this
     * activity's context and live until onDestroy.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.update.meet");
        registerReceiver(broadcastReceiver, intentFilter);

        IntentFilter cancelMeet = new IntentFilter("com.pintu.ganjiang.finish.cancel.meet");
        registerReceiver(cancelReceiver, cancelMeet);

        IntentFilter refresh = new IntentFilter("com.pintu.ganjiang.refresh.ui");
        registerReceiver(refreshReceiver, refresh);
    }

    /**
     * The receivers are unregistered before super.onDestroy, so no broadcast reaches a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(cancelReceiver);
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * The viewer's login id is compared with the requester id first and then with the target id.
     * If it matches neither, only the resets at the top run and the role-specific views keep their
     * layout defaults.
     */
    private void setNowStatus(MeetDetailBean meetDetailBean) {
        String status = meetDetailBean.getStatus();
        // Every optional row is hidden or reset before the branches run, so views shown for an
        // earlier status do not carry over when the status changes on a redraw.
        ll_chat.setVisibility(View.GONE);
        tv_refund.setVisibility(View.INVISIBLE);
        tv_refund_right.setVisibility(View.GONE);
        ll_comment.setVisibility(View.GONE);
        ll_comment.setEnabled(true);
        ll_edit_comment_content.setVisibility(View.GONE);
        ll_comment_content.setVisibility(View.GONE);
        //约见对象为内行专家
        if (GlobalValue.getInstance().getLoginBean().get_id().equals(meetDetailBean.getUserId())) {
            tv_name.setText("约见菁英：" + meetDetailBean.getTargetUserInfo().getName());
            tv_time_title.setText("您 期 望 约 见 的 时 间");
            tv_location_title.setText("您 期 望 约 见 的 地 点");
            ImageLoader.getInstance().displayImage(meetDetailBean.getTargetUserInfo().getImageOrAvatar() + "@!zz-app-list",
                    iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            tv_description.setText(meetDetailBean.getTargetUserInfo().getDescription());
            // Requester side: pending allows cancel or edit, accept allows cancel or pay with
            // refund terms shown, and paid allows completing the meet or chatting with refund
            // shown. unEvaluate shows the comment box with submit or chat. The terminal states
            // only show text, plus the stored comment or reason if there is one.
            if ("pending".equals(status)) {
                tv_title.setText("待 确 认");
                ll_chat.setVisibility(View.VISIBLE);
                tv_edit_info.setText("修改信息");
                action1 = CANCEL_MEET;
                action2 = EDIT_MEET;
            } else if ("accept".equals(status)) {
                tv_title.setText("待 付 款");
                ll_chat.setVisibility(View.VISIBLE);
                tv_edit_info.setText("支付费用");
                tv_refund_right.setVisibility(View.VISIBLE);
                action1 = CANCEL_MEET;
                action2 = PAY;
            } else if ("paid".equals(status)) {
                tv_title.setText("预 约");
                ll_chat.setVisibility(View.VISIBLE);
                tv_cancel_meet.setText("完成约见");
                tv_refund.setVisibility(View.VISIBLE);
                tv_edit_info.setText("跟TA聊聊");
                action1 = COMPETE_MEET;
                action2 = IM;
            } else if ("unEvaluate".equals(status)) {
                ll_edit_comment_content.setVisibility(View.VISIBLE);
                tv_title.setText("约 见 完 成");
                ll_chat.setVisibility(View.VISIBLE);
                tv_cancel_meet.setText("提交评论");
                tv_edit_info.setText("跟TA聊聊");
                action1 = COMMENT;
                action2 = IM;
            } else if ("evaluated".equals(status)) {
                tv_title.setText("约 见 完 成");
                ll_comment.setVisibility(View.VISIBLE);
                tv_pending.setText("跟 TA 聊 聊");
                if (meetDetailBean.getCommentInfo() != null && !StringUtils.isBlank(meetDetailBean.getCommentInfo().getContent())) {
                    ll_comment_content.setVisibility(View.VISIBLE);
                    tv_comment_content.setText(meetDetailBean.getCommentInfo().getContent());
                }
            } else if ("cancel".equals(status)) {
                tv_title.setText("已 取 消");
                if (!StringUtils.isBlank(meetDetailBean.getReason())) {
                    ll_comment_content.setVisibility(View.VISIBLE);
                    tv_comment_title.setText("取 消 理 由");
                    tv_comment_content.setText(meetDetailBean.getReason());
                }
            } else if ("reject".equals(status)) {
                tv_title.setText("被 拒 绝");
                if (!StringUtils.isBlank(meetDetailBean.getReason())) {
                    ll_comment_content.setVisibility(View.VISIBLE);
                    tv_comment_title.setText("拒 绝 理 由");
                    tv_comment_content.setText(meetDetailBean.getReason());
                }
            } else if ("refund".equals(status)) {
                tv_title.setText("已 退 款");
                if (!StringUtils.isBlank(meetDetailBean.getReason())) {
                    ll_comment_content.setVisibility(View.VISIBLE);
                    tv_comment_title.setText("退 款 理 由");
                    tv_comment_content.setText(meetDetailBean.getReason());
                }
            }
            // The expertise list shows the other party's entries, here the target's, with one
            // ExpertiseView appended per entry. A null or empty list hides the container.
            if (meetDetailBean.getTargetUserInfo().getExpertiseDetails() != null && meetDetailBean.getTargetUserInfo().getExpertiseDetails().size() > 0) {
                ll_expertise.setVisibility(View.VISIBLE);
                for (int i = 0; i < meetDetailBean.getTargetUserInfo().getExpertiseDetails().size(); i++) {
                    ExpertiseView expertiseView = new ExpertiseView(ConfirmMeetActivity.this);
                    expertiseView.setExpertiseName(meetDetailBean.getTargetUserInfo().getExpertiseDetails().get(i).getExpertiseName());
                    expertiseView.setExpertiseDetail(meetDetailBean.getTargetUserInfo().getExpertiseDetails().get(i).getDetail());
                    ll_expertise.addView(expertiseView);
                }
            } else {
                ll_expertise.setVisibility(View.GONE);
            }
        } else if (GlobalValue.getInstance().getLoginBean().get_id().equals(meetDetailBean.getTargetUserId())) {
            // This title is a fallback for the target side. Every known status overwrites it
            // below, so it remains only for a status none of the branches match.
            tv_title.setText("待 菁 英 确 认");
            tv_name.setText("约见者：" + meetDetailBean.getUserInfo().getName());
            tv_time_title.setText("T A 期 望 约 见 的 时 间");
            tv_location_title.setText("T A 期 望 约 见 的 地 点");
            ImageLoader.getInstance().displayImage(meetDetailBean.getUserInfo().getImageOrAvatar() + "@!zz-app-list", iv_avatar,
                    BaseApplication.getInstance().getAvatarDisplayImageOptions());
            tv_description.setText(meetDetailBean.getUserInfo().getDescription());
            // Target side: only pending uses the two action buttons, for reject or accept. Later
            // states show the single chat row, which is disabled while waiting for payment.
            if ("pending".equals(status)) {
                tv_title.setText("待 确 认");
                ll_chat.setVisibility(View.VISIBLE);
                tv_cancel_meet.setText("拒绝约见");
                tv_edit_info.setText("接受约见");
                action1 = CANCEL_MEET;
                action2 = ACCPET_MEET;
            } else if ("accept".equals(status)) {
                tv_title.setText("待 付 款");
                ll_comment.setVisibility(View.VISIBLE);
                tv_pending.setText("等 待 付 款");
                ll_comment.setEnabled(false);
            } else if ("paid".equals(status)) {
                tv_title.setText("预 约");
                ll_comment.setVisibility(View.VISIBLE);
                tv_pending.setText("跟 TA 聊 聊");
                // In this branch action1 gets IM, which the tv_cancel_meet switch has no case for.
                action1 = IM;
            } else if ("unEvaluate".equals(status)) {
                tv_title.setText("约 见 完 成");
                ll_comment.setVisibility(View.VISIBLE);
                tv_pending.setText("跟 TA 聊 聊");
            } else if ("evaluated".equals(status)) {
                tv_title.setText("约 见 完 成");
                ll_comment.setVisibility(View.VISIBLE);
                tv_pending.setText("跟 TA 聊 聊");
                if (meetDetailBean.getCommentInfo() != null && !StringUtils.isBlank(meetDetailBean.getCommentInfo().getContent())) {
                    ll_comment_content.setVisibility(View.VISIBLE);
                    tv_comment_content.setText(meetDetailBean.getCommentInfo().getContent());
                }
            } else if ("cancel".equals(status)) {
                tv_title.setText("已 取 消");
                if (!StringUtils.isBlank(meetDetailBean.getReason())) {
                    tv_comment_title.setText("取 消 理 由");
                    ll_comment_content.setVisibility(View.VISIBLE);
                    tv_comment_content.setText(meetDetailBean.getReason());
                }
            } else if ("reject".equals(status)) {
                tv_title.setText("已 拒 绝");
                if (!StringUtils.isBlank(meetDetailBean.getReason())) {
                    tv_comment_title.setText("拒 绝 理 由");
                    ll_comment_content.setVisibility(View.VISIBLE);
                    tv_comment_content.setText(meetDetailBean.getReason());
                }
            } else if ("refund".equals(status)) {
                tv_title.setText("已 退 款");
                if (!StringUtils.isBlank(meetDetailBean.getReason())) {
                    tv_comment_title.setText("退 款 理 由");
                    ll_comment_content.setVisibility(View.VISIBLE);
                    tv_comment_content.setText(meetDetailBean.getReason());
                }
            }
            // Mirrors the requester branch but lists the requester's expertise, again appending
            // without clearing, so callers must empty ll_expertise first.
            if (meetDetailBean.getUserInfo().getExpertiseDetails() != null && meetDetailBean.getUserInfo().getExpertiseDetails().size() > 0) {
                ll_expertise.setVisibility(View.VISIBLE);
                for (int i = 0; i < meetDetailBean.getUserInfo().getExpertiseDetails().size(); i++) {
                    ExpertiseView expertiseView = new ExpertiseView(ConfirmMeetActivity.this);
                    expertiseView.setExpertiseName(meetDetailBean.getUserInfo().getExpertiseDetails().get(i).getExpertiseName());
                    expertiseView.setExpertiseDetail(meetDetailBean.getUserInfo().getExpertiseDetails().get(i).getDetail());
                    ll_expertise.addView(expertiseView);
                }
            } else {
                ll_expertise.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Relabels the title by role after a cancel broadcast and hides the chat row, without
     * fetching. It reads meetDetailBean, so the detail must have loaded before the broadcast
     * arrives.
     */
    private void beCancel() {
        if (GlobalValue.getInstance().getLoginBean().get_id().equals(meetDetailBean.getTargetUserId())) {
            tv_title.setText("已 拒 绝");
        } else {
            tv_title.setText("已 取 消");
        }
        ll_chat.setVisibility(View.GONE);
    }

    /**
     * Asks the server to mark the meet complete, then reloads the whole detail so the next status
     * and buttons come from the server, not from a local patch.
     */
    private void confirmMeet() {
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在完成约见...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", meetDetailBean.get_id());

        HttpUtils_2.getInstance(ConfirmMeetActivity.this).sendPostRequest(TAG, "https://api.example/app/meet/confirm",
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
                        // Clearing the bean blocks clicks other than back until getMeetDetail
                        // redraws. Removing the expertise views prevents duplicates on that
                        // redraw.
                        meetDetailBean = null;
                        ll_expertise.removeAllViews();
                        getMeetDetail();
                    }
                });

    }

    /**
     * Posts the meet id with the impression text. On success the detail is reloaded, which moves
     * the screen to whatever status the server now reports.
     */
    private void addComment(String comment) {
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在提交印象...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", meetDetailBean.get_id());
        paramsMap.put("content", comment);

        HttpUtils_2.getInstance(ConfirmMeetActivity.this).sendPostRequest(TAG, "https://api.example/app/meet/comment",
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
                        meetDetailBean = null;
                        ll_expertise.removeAllViews();
                        getMeetDetail();
                    }
                });

    }

    /**
     * Only the hardware back key with byUri set and a loaded detail is intercepted. Every other
     * key, and back before the load or without byUri, goes to the default handling, which skips
     * the isNotification path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (byUri && keyCode == KeyEvent.KEYCODE_BACK && meetDetailBean != null) {
            if (GlobalValue.getInstance().getLoginBean().get_id().equals(meetDetailBean.getTargetUserId())) {
                ExpertDetailActivity.actionStart(ConfirmMeetActivity.this, meetDetailBean.getUserId());
                finish();
            } else {
                ExpertDetailActivity.actionStart(ConfirmMeetActivity.this, meetDetailBean.getTargetUserId());
                finish();
            }
            // Returning true consumes the key, so the default back handling does not finish the
            // activity a second time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
