/*
 * Builds one of several confirmation dialogs from its argument Bundle: a "finished?" prompt for a
 * party or a meet, a refund request prompt, or a help notice. The static factories fill the
 * Bundle, and onCreateView reads it back to fill the title, content and buttons of one shared
 * layout and to wire click handlers. Finish prompts report the user's confirmation through an
 * OnCallBack given to setOnCallBack. A confirmed refund opens CancelMeetActivity with the stored
 * id, and the dialog then dismisses itself.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.CancelMeetActivity;
import com.selvelix.jingyingquanzi.base.BaseDialogFragment;

public class RefundDialog extends BaseDialogFragment {
    private boolean isRefund;       // 是否是申请退款的弹框
    private boolean isFinish;       // 是否是完成的弹框
    private boolean isParty;        // 是否是聚会
    private String orderStatus;     // 订单状态

    /**
     * Looked up once in onCreateView. tv_refund_ok and tv_refund_cancel change meaning per mode:
     * in finish mode tv_refund_cancel is the confirming button and tv_refund_ok only closes the
     * dialog.
     */
    private TextView tv_refund_title, tv_refund_content, tv_help_ok, tv_refund_ok, tv_refund_cancel;
    private LinearLayout ll_help, ll_refund;
    /**
     * Used only by the finish prompts; the refund and help modes never call it.
     */
    private OnCallBack onCallBack;

    /**
     * Factory for refund or help mode. isFinish is stored as false so that onCreateView reads
     * isRefund, isParty, id and orderStatus. For example, isRefund true with orderStatus
     * "applyRefund" turns the refund question into an already-applied notice.
     */
    public static RefundDialog newInstance(boolean isRefund, boolean isParty, String id, String orderStatus) {
        RefundDialog dialog = new RefundDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFinish", false);
        bundle.putBoolean("isRefund", isRefund);
        bundle.putBoolean("isParty", isParty);
        bundle.putString("id", id);
        bundle.putString("orderStatus", orderStatus);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Factory for the party completion prompt. It stores no id or orderStatus because the finish
     * branch reads only isFinish and isParty.
     */
    public static RefundDialog newInstanceFinishParty() {
        RefundDialog dialog = new RefundDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isParty", true);
        bundle.putBoolean("isFinish", true);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Same as newInstanceFinishParty, but isParty is false, which selects the meet wording.
     */
    public static RefundDialog newInstanceFinishMeet() {
        RefundDialog dialog = new RefundDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isParty", false);
        bundle.putBoolean("isFinish", true);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The finish listeners read this field at tap time, so it may be set after the dialog is
     * shown, as long as that happens before the user confirms.
     */
    public void setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* 去掉Dialog默认的标题 */
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the XML root's layout params are not resolved against a
        // container.
        View rootView = inflater.inflate(R.layout.dialog_refund, null);
        tv_refund_title = (TextView) rootView.findViewById(R.id.tv_refund_title);
        tv_refund_content = (TextView) rootView.findViewById(R.id.tv_refund_content);
        tv_help_ok = (TextView) rootView.findViewById(R.id.tv_help_ok);
        tv_refund_ok = (TextView) rootView.findViewById(R.id.tv_refund_ok);
        tv_refund_cancel = (TextView) rootView.findViewById(R.id.tv_refund_cancel);
        ll_help = (LinearLayout) rootView.findViewById(R.id.ll_help);
        ll_refund = (LinearLayout) rootView.findViewById(R.id.ll_refund);

        // Needs arguments to be set, which every factory does; without them getArguments() returns
        // null here.
        isFinish = getArguments().getBoolean("isFinish");
        isParty = getArguments().getBoolean("isParty");
        // Finish mode: both branches relabel the buttons so that tv_refund_ok declines and
        // tv_refund_cancel confirms. The visibility of ll_help and ll_refund is left as the layout
        // defines it.
        if (isFinish) {
            if (isParty) {
                tv_refund_title.setText("是否已与会");
                tv_refund_content.setText("确认完成聚会后，支付的费用将打款到发起人的账户中。");
                tv_refund_ok.setText("还没有");
                tv_refund_cancel.setText("已与会");

                tv_refund_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
                tv_refund_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because of the null check, the prompt works without a listener; in that
                        // case confirming only closes it.
                        if (onCallBack != null)
                            onCallBack.sureConfirm(true);
                        getDialog().dismiss();
                    }
                });
            } else {
                // Meet variant: only the title and content differ from the party branch, and the
                // buttons and handlers are the same.
                tv_refund_title.setText("是否已完成约见");
                tv_refund_content.setText("确认完成约见后，支付的费用将打款到菁英的账户中。");
                tv_refund_ok.setText("还没有");
                tv_refund_cancel.setText("已与会");

                tv_refund_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
                tv_refund_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCallBack != null)
                            onCallBack.sureConfirm(true);
                        getDialog().dismiss();
                    }
                });
            }
        } else {
            // isParty is read again from the same Bundle key, so it matches the value read above.
            isRefund = getArguments().getBoolean("isRefund");
            isParty = getArguments().getBoolean("isParty");
            orderStatus = getArguments().getString("orderStatus");
            if (isRefund) {     // 申请退款
                // The refund row is shown first; the applyRefund check below may switch back to
                // the help row.
                ll_help.setVisibility(View.GONE);
                ll_refund.setVisibility(View.VISIBLE);

                tv_refund_title.setText("申 请 退 款");
                // The content is chosen by isParty and then may be overwritten. For example,
                // isParty false with orderStatus "applyRefund" ends with the already-applied text,
                // not the cancel-meet question.
                if (isParty)
                    tv_refund_content.setText("是否确定申请退款，取消聚会？");
                else
                    tv_refund_content.setText("是否确定申请退款，取消约见？");

                // Calling equals on the constant lets a null orderStatus fall to the else branch
                // instead of throwing.
                if ("applyRefund".equals(orderStatus)) {
                    tv_refund_content.setText("您已申请过退款，我们的工作人员将尽快处理，请您耐心等候");
                    ll_refund.setVisibility(View.GONE);
                    ll_help.setVisibility(View.VISIBLE);

                    // Only tv_help_ok gets a listener here, because the refund row is hidden.
                    tv_help_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                } else {
                    tv_refund_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes REFUND_PARTY for a party and REFUND for a meet, with the id
                            // read from the arguments at tap time.
                            if (isParty)
                                CancelMeetActivity.actionStart(getActivity(), CancelMeetActivity.REFUND_PARTY, getArguments().getString("id"));
                            else
                                CancelMeetActivity.actionStart(getActivity(), CancelMeetActivity.REFUND, getArguments().getString("id"));
                            // Dismisses after starting the activity, so the dialog is gone when
                            // the user comes back.
                            dismiss();
                        }
                    });
                    tv_refund_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
            } else {    // 协助
                // Help mode shows only the single OK button. Its content text depends on isParty,
                // as in the finish prompts.
                ll_help.setVisibility(View.VISIBLE);
                ll_refund.setVisibility(View.GONE);
                tv_refund_title.setText("支付遇到问题");
                if (isParty)
                    tv_refund_content.setText("确认完成聚会后，支付的费用将打款到发起人的账户中。");
                else
                    tv_refund_content.setText("确认完成约见后，支付的费用将打款到菁英的账户中。");
                tv_help_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
        return rootView;
    }

    /**
     * Callback for the finish prompts; every call in this class passes true.
     */
    public interface OnCallBack {
        void sureConfirm(boolean isOk);
    }
}
