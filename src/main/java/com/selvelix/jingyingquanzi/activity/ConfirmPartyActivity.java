/*
 * Loads one party application, by the "partyApplyId" intent extra, and shows the actions its
 * status allows. onCreate reads the launch flags, binds the views and starts the detail request.
 * On success, getPartyApplyDetail renders with refreshUIByHeader when the logged-in user is the
 * application's target user, and with refreshUIBySelf otherwise. Those methods also set action1
 * and action2, which onClick uses to route taps on the two bottom buttons. Server-changing actions
 * either patch the views in place or clear partyApplyDetailBean and fetch again, and two broadcast
 * receivers live from onCreate to onDestroy. While partyApplyDetailBean is null, onClick ignores
 * every tap except back.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.fragment.PayDialog;
import com.selvelix.jingyingquanzi.fragment.RefundDialog;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.model.MeetDetailBean;
import com.selvelix.jingyingquanzi.model.OrderInfoBean;
import com.selvelix.jingyingquanzi.model.PartyApplyDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.JSONUtils;
import com.selvelix.jingyingquanzi.utils.MeetStatusIconUtils;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.selvelix.jingyingquanzi.view.ExpertiseView;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmPartyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action codes kept in action1/action2 and matched in onClick's nested switches. Only their
     * distinctness matters: 0 to 8, one per button behaviour.
     */
    private static final int CANCEL_JOIN = 0;
    private static final int EDIT_INFO = 1;
    private static final int PAY = 2;
    private static final int REFUND = 3;
    private static final int FINISH_PARTY = 4;
    private static final int COMMENT = 5;
    private static final int REJECT = 6;
    private static final int AGREED = 7;
    private static final int CHAT = 8;

    /**
     * Request code passed by actionStartByChat to startActivityForResult, so the calling activity
     * can recognise the result of this screen.
     */
    public static int RequestCode = 13;
    /**
     * This static field hides Activity.RESULT_OK inside this class, so setResult(RESULT_OK) here
     * reports resultCode 1 to the caller, not the framework's value.
     */
    public static int RESULT_OK = 1;

    /**
     * action1 drives tv_cancel_join (the left button) and action2 drives tv_edit_info. -1 matches
     * no case, so a tap falls to the default branch and does nothing.
     */
    private int action1 = -1, action2 = -1;
    /**
     * Read from the "isNotification" extra, which none of the actionStart helpers set. When it is
     * true, back starts MainActivity before finishing.
     */
    private boolean isNotification = false;
    /**
     * Set by actionStartByUri. Back then opens PartyDetailActivity for the application's party,
     * once the detail has loaded.
     */
    private boolean byUri = false;
    /**
     * Set by actionStartByChat. Chat actions then return RESULT_OK and finish, instead of opening
     * another group chat on top.
     */
    private boolean byChat = false;

    private TextView tv_title, tv_description, tv_party_title, tv_description_title, tv_expertise_title;
    private TextView tv_party_time, tv_party_location, tv_party_price_part1, tv_party_price_part2, tv_cancel_join, tv_edit_info, tv_refund;
    private TextView tv_refund_right, tv_comment_title, tv_comment_content;
    private LinearLayout ll_expertise, ll_bottom, ll_comment, ll_edit_comment_content, ll_comment_content;
    private EditText et_edit_comment_content;

    /**
     * Last parsed detail. It is null before the first response and again during each refetch, and
     * onClick relies on that null to block actions.
     */
    private PartyApplyDetailBean partyApplyDetailBean;

    /**
     * Created once and then reused, so it keeps the order number of the order it was first built
     * with.
     */
    private PayDialog payDialog;
    private RefundDialog refundDialog;
    private SummitMeetDialog summitMeetDialog;

    /**
     * Plain launch with no flags, so back simply finishes this screen.
     */
    public static void actionStart(Context context, String partyApplyId) {
        Intent intent = new Intent(context, ConfirmPartyActivity.class);
        intent.putExtra("partyApplyId", partyApplyId);
        context.startActivity(intent);
    }

    /**
     * Marks the launch with "byUri" so that back leads to the party's detail page rather than just
     * closing.
     */
    public static void actionStartByUri(Context context, String partyApplyId) {
        Intent intent = new Intent(context, ConfirmPartyActivity.class);
        intent.putExtra("byUri", true);
        intent.putExtra("partyApplyId", partyApplyId);
        context.startActivity(intent);
    }

    /**
     * The context must be an Activity, because of the cast below. A result comes back only when a
     * chat action finishes this screen.
     */
    public static void actionStartByChat(Context context, String partyApplyId) {
        Intent intent = new Intent(context, ConfirmPartyActivity.class);
        intent.putExtra("partyApplyId", partyApplyId);
        intent.putExtra("byChat", true);
        ((Activity) context).startActivityForResult(intent, RequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_party);
        // Missing extras fall back to the field defaults, which are false.
        isNotification = getIntent().getBooleanExtra("isNotification", false);
        byUri = getIntent().getBooleanExtra("byUri", byUri);
        byChat = getIntent().getBooleanExtra("byChat", byChat);
        // Views must be bound before receivers are registered, because both receivers touch views.
        // initViewAndData also starts the network fetch.
        initViewAndData();
        registerReceiver();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);

        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_description_title = ViewUtils.findViewById(this, R.id.tv_description_title);
        tv_description = ViewUtils.findViewById(this, R.id.tv_description);
        tv_expertise_title = ViewUtils.findViewById(this, R.id.tv_expertise_title);
        tv_party_title = ViewUtils.findViewById(this, R.id.tv_party_title);
        tv_party_time = ViewUtils.findViewById(this, R.id.tv_party_time);
        tv_party_location = ViewUtils.findViewById(this, R.id.tv_party_location);
        tv_party_price_part1 = ViewUtils.findViewById(this, R.id.tv_party_price_part1);
        tv_party_price_part2 = ViewUtils.findViewById(this, R.id.tv_party_price_part2);

        ll_expertise = ViewUtils.findViewById(this, R.id.ll_expertise);
        ll_bottom = ViewUtils.findViewById(this, R.id.ll_bottom);
        ll_comment = ViewUtils.findViewById(this, R.id.ll_comment);
        // The comment panel is tappable and opens the party's group chat, the same as the CHAT
        // action.
        ll_comment.setOnClickListener(this);

        tv_cancel_join = ViewUtils.findViewById(this, R.id.tv_cancel_join);
        tv_cancel_join.setOnClickListener(this);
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

        // The fetch starts only after every view reference is assigned, because the response
        // callbacks write to these views.
        getPartyApplyDetail();
    }

    /**
     * Posts the application id and renders the response. Confirm, comment and the refresh
     * broadcast all reuse this method to reload after a state change.
     */
    private void getPartyApplyDetail() {
        Map<String, String> paramsMap = new HashMap<>();
        // The id always comes from the launch intent, so every reload targets the same
        // application.
        paramsMap.put("id", getIntent().getStringExtra("partyApplyId"));
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app.example/app/partyApply/detail", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                ToastUtils.showToast(msg);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                // A response without a "result" object is treated as no access to this private
                // content: a toast is shown and the screen closes.
                if (JSONUtils.getJSONObject(jsonObject, "result", null) == null) {
                    ToastUtil.showToast(ConfirmPartyActivity.this, "暂无权限访问该隐私内容");
                    finish();
                    return;
                }
                partyApplyDetailBean = JSONParser.getPartyApplyDetail(jsonObject);
                // If parsing fails, a toast reports it and the fl_loading overlay stays up, so the
                // screen remains covered.
                if (partyApplyDetailBean == null) {
                    ToastUtils.showToast("获取订单失败");
                } else {
                    // Chooses the rendering by role. When the target user id equals the logged-in
                    // id, the current user is the one receiving the application; otherwise the
                    // current user is treated as the applicant.
                    if (partyApplyDetailBean.getTargetUserId().equals(GlobalValue.getInstance().getLoginBean().get_id())) {
                        refreshUIByHeader();
                    } else {
                        refreshUIBySelf();
                    }
                    // The loading overlay is hidden only here, after a bean was parsed and one of
                    // the refreshUI methods has run.
                    findViewById(R.id.fl_loading).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resets every status-dependent bottom area before a status branch re-enables its own, so a
     * reload after a status change doesn't leave stale buttons. tv_refund becomes INVISIBLE and
     * keeps its layout space, while the rest become GONE.
     */
    private void setAllBottomGone() {
        ll_bottom.setVisibility(View.GONE);
        ll_comment.setVisibility(View.GONE);
        tv_refund.setVisibility(View.INVISIBLE);
        tv_refund_right.setVisibility(View.GONE);
        ll_comment_content.setVisibility(View.GONE);
        ll_edit_comment_content.setVisibility(View.GONE);
    }

    /**
     * Applicant's view. The profile section shows the logged-in user's own description and
     * expertise, and the status picks the title, the buttons and the action codes.
     */
    private void refreshUIBySelf() {
        tv_description_title.setText("关 于 我");
        tv_expertise_title.setText("我 所 在 的 领 域");

        setAllBottomGone();

        tv_party_title.setText(partyApplyDetailBean.getPartyInfo().getTitle());
        tv_party_time.setText(Utils.translateTime(partyApplyDetailBean.getPartyInfo().getTime()));
        tv_party_location.setText(partyApplyDetailBean.getPartyInfo().getProvince() + " " + partyApplyDetailBean.getPartyInfo().getCity());
        // A price of 0 shows the free label and hides the second price view. Any other price is
        // written as plain text into the first view.
        if (partyApplyDetailBean.getPartyInfo().getPrice() == 0) {
            tv_party_price_part1.setText("免费");
            tv_party_price_part2.setVisibility(View.GONE);
        } else {
            tv_party_price_part1.setText("" + partyApplyDetailBean.getPartyInfo().getPrice());
        }

        // Status icon from the raw status string. refreshUIByHeader makes the same call with the
        // same true flag.
        MeetStatusIconUtils.setMeetStatusIcon(this, true, partyApplyDetailBean.getStatus());

        // Profile data comes from the login bean, not from the response, because the applicant is
        // looking at their own application.
        tv_description.setText(GlobalValue.getInstance().getLoginBean().getDescription());
        addExpertiseView(GlobalValue.getInstance().getLoginBean().getExpertiseDetails());

        // pending offers cancel or edit. accept offers cancel or pay, plus the right-hand refund
        // link. paid offers finish party or chat, plus the left refund link. unEvaluate offers
        // chat or comment, and opens the comment editor.
        if ("pending".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("待 发 起 人 确 认");
            ll_bottom.setVisibility(View.VISIBLE);
            action1 = CANCEL_JOIN;
            action2 = EDIT_INFO;
        } else if ("accept".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("待 付 款");
            ll_bottom.setVisibility(View.VISIBLE);
            tv_edit_info.setText("支付费用");
            // tv_refund_right is made visible in the accept state, which leads to the RefundDialog
            // opened by the tv_refund_right click.
            tv_refund_right.setVisibility(View.VISIBLE);
            action1 = CANCEL_JOIN;
            action2 = PAY;
            tv_refund_right.setVisibility(View.VISIBLE);
        } else if ("paid".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("正 在 进 行");
            ll_bottom.setVisibility(View.VISIBLE);
            tv_cancel_join.setText("完成聚会");
            tv_refund.setVisibility(View.VISIBLE);
            tv_edit_info.setText("进入群聊");
            action1 = FINISH_PARTY;
            action2 = CHAT;
        } else if ("unEvaluate".equals(partyApplyDetailBean.getStatus())) {
            // The comment editor is shown only in this state. onClick's COMMENT case reads
            // et_edit_comment_content from here.
            ll_edit_comment_content.setVisibility(View.VISIBLE);
            tv_title.setText("待 评 价");
            ll_bottom.setVisibility(View.VISIBLE);
            tv_cancel_join.setText("进入群聊");
            tv_edit_info.setText("发送印象");
            action1 = CHAT;
            action2 = COMMENT;
        } else if ("evaluated".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("已 评 价");
            // The evaluation text is shown only when commentInfo exists and its content is not
            // blank. Otherwise the panel stays GONE from setAllBottomGone.
            if (partyApplyDetailBean.getCommentInfo() != null && !StringUtils.isBlank(partyApplyDetailBean.getCommentInfo().getContent())) {
                ll_comment.setVisibility(View.VISIBLE);
                tv_comment_content.setText(partyApplyDetailBean.getCommentInfo().getContent());
            }
        } else if ("cancel".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("已 取 消");
            if (!StringUtils.isBlank(partyApplyDetailBean.getReason())) {
                ll_comment.setVisibility(View.VISIBLE);
                tv_comment_title.setText("取 消 理 由");
                tv_comment_content.setText(partyApplyDetailBean.getReason());
            }
        } else if ("reject".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("被 拒 绝");
            if (!StringUtils.isBlank(partyApplyDetailBean.getReason())) {
                ll_comment.setVisibility(View.VISIBLE);
                tv_comment_title.setText("拒 绝 理 由");
                tv_comment_content.setText(partyApplyDetailBean.getReason());
            }
        } else if ("refund".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("已 退 款");
            if (!StringUtils.isBlank(partyApplyDetailBean.getReason())) {
                ll_comment.setVisibility(View.VISIBLE);
                tv_comment_title.setText("退 款 理 由");
                tv_comment_content.setText(partyApplyDetailBean.getReason());
            }
        }
    }

    /**
     * Target user's view. The profile section shows the applicant from JYUserInfo, and only the
     * pending status gets action buttons (reject or agree).
     */
    private void refreshUIByHeader() {
        // Default title. The pending branch keeps it, and the later branches overwrite it. Any
        // unlisted status also keeps it.
        tv_title.setText("待 确 认");
        tv_description_title.setText("关 于 T A");
        tv_expertise_title.setText("T A 所 在 的 领 域");

        setAllBottomGone();

        tv_party_title.setText(partyApplyDetailBean.getPartyInfo().getTitle());
        tv_party_time.setText(Utils.translateTime(partyApplyDetailBean.getPartyInfo().getTime()));
        tv_party_location.setText(partyApplyDetailBean.getPartyInfo().getProvince() + " " + partyApplyDetailBean.getPartyInfo().getCity());
        if (partyApplyDetailBean.getPartyInfo().getPrice() == 0) {
            tv_party_price_part1.setText("免费");
            tv_party_price_part2.setVisibility(View.GONE);
        } else {
            tv_party_price_part1.setText("" + partyApplyDetailBean.getPartyInfo().getPrice());
        }

        MeetStatusIconUtils.setMeetStatusIcon(this, true, partyApplyDetailBean.getStatus());

        String status = partyApplyDetailBean.getStatus();
        // The pending branch is the only one in this view that shows ll_bottom and sets action
        // codes, here REJECT and AGREED.
        if ("pending".equals(status)) {
            ll_bottom.setVisibility(View.VISIBLE);
            tv_cancel_join.setText("拒绝申请");
            tv_edit_info.setText("同意加入");
            action1 = REJECT;
            action2 = AGREED;
        } else if ("paid".equals(status)
                || "unEvaluate".equals(status)
                || "evaluated".equals(status)) {
            // The paid, unEvaluate and evaluated statuses share the comment display below and
            // differ only in the title.
            if ("paid".equals(status)) {
                tv_title.setText("已 付 款");
            } else if ("unEvaluate".equals(status)) {
                tv_title.setText("待 评 价");
            } else if ("evaluated".equals(status)) {
                tv_title.setText("已 评 价");
            }

            // The same non-null and non-blank check as in the applicant view decides whether the
            // evaluation panel appears.
            if (partyApplyDetailBean.getCommentInfo() != null && !StringUtils.isBlank(partyApplyDetailBean.getCommentInfo().getContent())) {
                ll_comment.setVisibility(View.VISIBLE);
                tv_comment_content.setText(partyApplyDetailBean.getCommentInfo().getContent());
            }
        } else if ("cancel".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("已 取 消");
            if (!StringUtils.isBlank(partyApplyDetailBean.getReason())) {
                ll_comment.setVisibility(View.VISIBLE);
                tv_comment_title.setText("取 消 理 由");
                tv_comment_content.setText(partyApplyDetailBean.getReason());
            }
        } else if ("reject".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("已 拒 绝");
            if (!StringUtils.isBlank(partyApplyDetailBean.getReason())) {
                ll_comment.setVisibility(View.VISIBLE);
                tv_comment_title.setText("拒 绝 理 由");
                tv_comment_content.setText(partyApplyDetailBean.getReason());
            }
        } else if ("refund".equals(partyApplyDetailBean.getStatus())) {
            tv_title.setText("已 退 款");
            if (!StringUtils.isBlank(partyApplyDetailBean.getReason())) {
                ll_comment.setVisibility(View.VISIBLE);
                tv_comment_title.setText("退 款 理 由");
                tv_comment_content.setText(partyApplyDetailBean.getReason());
            }
        }

        // Profile data comes from the application's user info, because the viewer is looking at
        // someone else.
        tv_description.setText("" + partyApplyDetailBean.getJYUserInfo().getDescription());
        addExpertiseView(partyApplyDetailBean.getJYUserInfo().getExpertiseDetails());
    }

    /**
     * Appends one ExpertiseView per entry. The method never clears the container, so callers that
     * reload must call removeAllViews first or the entries would appear twice. A null or empty
     * list leaves ll_expertise's visibility unchanged.
     */
    private void addExpertiseView(List<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails) {
        if (expertiseDetails != null && expertiseDetails.size() > 0) {
            ll_expertise.setVisibility(View.VISIBLE);
            for (int i = 0; i < expertiseDetails.size(); i++) {
                ExpertiseView expertiseView = new ExpertiseView(this);
                expertiseView.setExpertiseName(expertiseDetails.get(i).getExpertiseName());
                expertiseView.setExpertiseDetail(expertiseDetails.get(i).getDetail());
                ll_expertise.addView(expertiseView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // While the application reloads (the bean is null), only back works.
        if (partyApplyDetailBean == null && v.getId() != R.id.tv_back) return;
        switch (v.getId()) {
            // tv_refund is shown only in the applicant's paid state. The dialog needs the order
            // number and order status, so a missing order shows a toast and stops here.
            case R.id.tv_refund:
                if (partyApplyDetailBean.getOrderInfo() == null) {
                    ToastUtils.showToast("订单信息为空");
                    return;
                }
                refundDialog = RefundDialog.newInstance(true, true, partyApplyDetailBean.getOrderInfo().getOrderNumber(), partyApplyDetailBean.getOrderInfo().getOrderStatus());
                refundDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.tv_edit_info:
                // Right button. The meaning depends on action2, set by the last render.
                switch (action2) {
                    case EDIT_INFO:
                        // Opens the join form in HAD_SUMMIT mode, prefilled with this party's
                        // title, price, id, time and city, so the applicant can change the
                        // submitted info.
                        JoinPartyActivity.actionStart(this, JoinPartyActivity.HAD_SUMMIT, partyApplyDetailBean.getPartyInfo().getTitle(), partyApplyDetailBean.getPartyInfo().getPrice(),
                                partyApplyDetailBean.getPartyId(), partyApplyDetailBean.getPartyInfo().getTime(), partyApplyDetailBean.getPartyInfo().getCity());
                        break;
                    case PAY:
                        // Paying needs the order attached to the application. Without one, a
                        // failure toast is shown and no dialog opens.
                        OrderInfoBean orderInfoBean = partyApplyDetailBean.getOrderInfo();
                        if (orderInfoBean == null) {
                            ToastUtils.showToast("支付失败");
                            return;
                        }
                        if (payDialog == null) {
                            payDialog = PayDialog.newInstance(orderInfoBean.getOrderNumber());
                        }
                        // The callback is set again on every tap, even though the dialog itself is
                        // reused. On success it opens SummitMeetDialog for this party's id and
                        // title.
                        payDialog.setPaySuccessCallBack(new PayDialog.PaySuccessCallBack() {
                            @Override
                            public void pay(boolean isSuccess) {
                                if (isSuccess) {
                                    summitMeetDialog = SummitMeetDialog.newInstanceByPayParty(partyApplyDetailBean.getPartyInfo().get_id(), partyApplyDetailBean.getPartyInfo().getTitle());
                                    summitMeetDialog.show(getSupportFragmentManager(), TAG);
                                }
                            }
                        });
                        payDialog.show(getSupportFragmentManager(), TAG);
                        break;
                    case COMMENT:
                        // Blank input is rejected with a prompt before any request is sent.
                        String comment = et_edit_comment_content.getText().toString();
                        if (StringUtils.isBlank(comment)) {
                            ToastUtils.showToast("请输入您的印象");
                            return;
                        }
                        addComment(comment);
                        break;
                    case AGREED:
                        agreedJoin();
                        break;
                    case CHAT:
                        // When this screen was opened from a chat, it returns to that chat with
                        // RESULT_OK (1). Otherwise it starts the group chat whose id and title are
                        // the party's.
                        if (byChat) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            RongIM.getInstance().startGroupChat(ConfirmPartyActivity.this, partyApplyDetailBean.getPartyInfo().get_id(), partyApplyDetailBean.getPartyInfo().getTitle());
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tv_refund_right:
                // The accept-state refund link opens RefundDialog with both flags false and empty
                // order fields, because no paid order exists yet.
                refundDialog = RefundDialog.newInstance(false, false, "", "");
                refundDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.ll_comment:
                // Same chat routing as the CHAT action, so tapping the comment panel also leads to
                // the party's group chat.
                if (byChat) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    RongIM.getInstance().startGroupChat(this, partyApplyDetailBean.getPartyInfo().get_id(), partyApplyDetailBean.getPartyInfo().getTitle());
                }
                break;
            case R.id.tv_cancel_join:
                // Left button. The meaning depends on action1.
                switch (action1) {
                    case CHAT:
                        if (byChat) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            RongIM.getInstance().startGroupChat(this, partyApplyDetailBean.getPartyInfo().get_id(), partyApplyDetailBean.getPartyInfo().getTitle());
                        }
                        break;
                    case CANCEL_JOIN:
                        // Both cancel and reject open CancelMeetActivity with the application id.
                        // Only the mode constant differs.
                        CancelMeetActivity.actionStart(ConfirmPartyActivity.this, CancelMeetActivity.CANCEL_PARTY, partyApplyDetailBean.get_id());
                        break;
                    case REJECT:
                        CancelMeetActivity.actionStart(ConfirmPartyActivity.this, CancelMeetActivity.REJECT_PARTY, partyApplyDetailBean.get_id());
                        break;
                    case FINISH_PARTY:
                        // Finishing a party is a two-step confirmation. confirmParty runs only
                        // when the dialog reports isSure as true.
                        refundDialog = RefundDialog.newInstanceFinishParty();
                        refundDialog.setOnCallBack(new RefundDialog.OnCallBack() {
                            @Override
                            public void sureConfirm(boolean isSure) {
                                if (isSure) {
                                    confirmParty();
                                }
                            }
                        });
                        refundDialog.show(getSupportFragmentManager(), TAG);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tv_back:
                // With a loaded bean, a byUri launch first opens the party's detail page. Every
                // path through this case then finishes this screen.
                if (byUri && partyApplyDetailBean != null) {
                    PartyDetailActivity.actionStart(ConfirmPartyActivity.this, partyApplyDetailBean.getPartyId());
                    finish();
                }
                if (isNotification) {
                    MainActivity.actionStart(this);
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the accept request behind a non-cancelable loading dialog. On success it patches the
     * views in place instead of fetching again: accept icon, hidden buttons and the
     * awaiting-payment title.
     */
    private void agreedJoin() {
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在同意申请...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", partyApplyDetailBean.get_id());
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app.example/app/partyApply/accept", new JSONObject(paramsMap), new HttpRequestCallBack() {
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
                MeetStatusIconUtils.setMeetStatusIcon(ConfirmPartyActivity.this, true, "accept");
                ll_bottom.setVisibility(View.GONE);
                tv_title.setText("等 待 付 款");
                // Broadcasts the accept action so other registered components can react to the
                // change.
                ConfirmPartyActivity.this.sendBroadcast(new Intent("com.pintu.ganjiang.finish.accept.party.apply"));
            }
        });
    }

    /**
     * Posts the confirm request for this application. A response without a "result" object means
     * the party cannot be completed yet, and a toast says so.
     */
    private void confirmParty() {
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在完成聚会...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", partyApplyDetailBean.get_id());
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app.example/app/partyApply/confirm", new JSONObject(paramsMap), new HttpRequestCallBack() {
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
                if (JSONUtils.getJSONObject(jsonObject, "result", null) == null) {
                    ToastUtils.showToast("未结束的聚会不可以完成哦");
                } else {
                    // The bean is cleared before the reload so that onClick ignores taps until the
                    // new detail arrives. removeAllViews stops addExpertiseView from duplicating
                    // entries.
                    partyApplyDetailBean = null;
                    ll_expertise.removeAllViews();
                    getPartyApplyDetail();
                }
            }
        });
    }

    /**
     * Sends the application id together with the comment text. Any success triggers the same
     * clear-and-reload sequence as confirmParty, so the evaluated status is rendered from the
     * server.
     */
    private void addComment(String comment) {
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在提交印象...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", partyApplyDetailBean.get_id());
        paramsMap.put("content", comment);
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "https://app.example/app/partyApply/comment", new JSONObject(paramsMap), new HttpRequestCallBack() {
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
                partyApplyDetailBean = null;
                ll_expertise.removeAllViews();
                getPartyApplyDetail();
            }
        });
    }

    /**
     * Registers two receivers, one for the cancel-meet action and one for the refresh action.
     * onDestroy unregisters both, so each registerReceiver here needs its matching unregister
     * there.
     */
    private void registerReceiver() {
        IntentFilter cancelFilter = new IntentFilter("com.pintu.ganjiang.finish.cancel.meet");
        registerReceiver(cancelReceiver, cancelFilter);
        IntentFilter refreshFilter = new IntentFilter("com.pintu.ganjiang.refresh.ui");
        registerReceiver(refreshReceiver, refreshFilter);
    }

    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates only the title and the buttons, without fetching the detail again.
            beCancel();
        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same reload sequence as after confirm and comment: clear the bean, clear the
            // expertise views, then fetch.
            partyApplyDetailBean = null;
            ll_expertise.removeAllViews();
            getPartyApplyDetail();
        }
    };

    /**
     * Reads partyApplyDetailBean, so it expects the detail to have loaded. The target user sees a
     * rejected title and the applicant sees a cancelled one, and both lose the bottom buttons.
     */
    private void beCancel() {
        if (partyApplyDetailBean.getTargetUserId().equals(GlobalValue.getInstance().getLoginBean().get_id())) {
            tv_title.setText("已拒绝");
            ll_bottom.setVisibility(View.GONE);
        } else {
            tv_title.setText("已取消");
            ll_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered before super.onDestroy, matching the pair registered in
        // onCreate.
        unregisterReceiver(cancelReceiver);
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (byUri && keyCode == KeyEvent.KEYCODE_BACK && partyApplyDetailBean != null) {
            PartyDetailActivity.actionStart(this, partyApplyDetailBean.getPartyId());
            finish();
        }
        if (isNotification && keyCode == KeyEvent.KEYCODE_BACK) {
            MainActivity.actionStart(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
