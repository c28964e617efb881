/*
 * Shows a success notice after a submission, a payment, a join request or an expert application,
 * with one action button whose label and effect depend on a type code. Each static factory stores
 * that code under "type", plus the ids or names its case needs. onCreateView switches on the code
 * to set the content text and the button's click handler. Depending on the case, the button sends
 * a broadcast, opens an activity, starts a RongIM private or group chat, finishes the host
 * activity, or dismisses the dialog.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ConfirmMeetActivity;
import com.selvelix.jingyingquanzi.activity.PartyDetailActivity;
import com.selvelix.jingyingquanzi.base.BaseDialogFragment;

import io.rong.imkit.RongIM;

public class SummitMeetDialog extends BaseDialogFragment {
    private TextView tv_content, tv_see_meet;

    /**
     * Type codes stored under "type", one per factory. A value outside 0 to 5 matches no case,
     * which leaves the layout's own text and a button with no listener.
     */
    public final static int PARTY = 0;      // 聚会
    public final static int MEET = 1;       // 约见
    public final static int PAY = 2;        // 支付
    public final static int ADD_PARTY_SUCCESS = 3;      // 申请加入聚会成功
    public final static int APPLY_EXPERT = 4;      //   成为专家
    public final static int PAY_PARTY = 5;      //   支付聚会

    /**
     * Meet case: the button later opens ConfirmMeetActivity for this meetId.
     */
    public static SummitMeetDialog newInstanceByMeet(String meetId) {
        SummitMeetDialog dialog = new SummitMeetDialog();
        Bundle bundle = new Bundle();
        bundle.putString("meetId", meetId);
        bundle.putInt("type", MEET);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Party submission case; it stores partyId, but the PARTY branch reads only the type.
     */
    public static SummitMeetDialog newInstanceByParty(String partyId) {
        SummitMeetDialog dialog = new SummitMeetDialog();
        Bundle bundle = new Bundle();
        bundle.putString("partyId", partyId);
        bundle.putInt("type", PARTY);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Payment case: id and name are passed to startPrivateChat as the chat target and its title.
     */
    public static SummitMeetDialog newInstanceByPay(String id, String name) {
        SummitMeetDialog dialog = new SummitMeetDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", PAY);
        bundle.putString("id", id);
        bundle.putString("name", name);
        dialog.setArguments(bundle);
        return dialog;
    }
    /**
     * Party payment case: id and title are passed to startGroupChat.
     */
    public static SummitMeetDialog newInstanceByPayParty(String id, String title) {
        SummitMeetDialog dialog = new SummitMeetDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", PAY_PARTY);
        bundle.putString("id", id);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Join-request case: the button opens the party detail for this partyId.
     */
    public static SummitMeetDialog newInstanceByAddParty(String partyId) {
        SummitMeetDialog dialog = new SummitMeetDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", ADD_PARTY_SUCCESS);
        bundle.putString("partyId", partyId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Needs no extra arguments, because its button only closes the dialog.
     */
    public static SummitMeetDialog newInstanceByApplyExpert() {
        SummitMeetDialog dialog = new SummitMeetDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", APPLY_EXPERT);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        /* 去掉Dialog默认的标题 */
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stops a tap outside the dialog from cancelling it, so the notice is not lost by
        // accident.
        getDialog().setCanceledOnTouchOutside(false);
        View rootView = inflater.inflate(R.layout.dialog_summit_meet, null);
        tv_content = (TextView) rootView.findViewById(R.id.tv_content);
        tv_see_meet = (TextView) rootView.findViewById(R.id.tv_see_meet);

        // getInt returns 0 for a missing key, which equals PARTY. A Bundle without "type"
        // therefore renders the party text.
        int type = getArguments().getInt("type");

        switch (type) {
            case PARTY:
                tv_content.setText(getResources().getString(R.string.summit_party_succeed));
                tv_see_meet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends a fixed broadcast action and leaves the dialog open; what closes
                        // the screen depends on the receivers.
                        getActivity().sendBroadcast(new Intent("com.pintu.ganjiang.finish.add.meet"));
                    }
                });
                break;
            case MEET:
                tv_content.setText(getResources().getString(R.string.summit_meet_succeed));
                tv_see_meet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the confirmation screen first, then sends the same broadcast as
                        // the party case.
                        ConfirmMeetActivity.actionStart(getActivity(), getArguments().getString("meetId"));
                        getActivity().sendBroadcast(new Intent("com.pintu.ganjiang.finish.add.meet"));
                    }
                });
                break;
            case PAY:
                tv_content.setText(getResources().getString(R.string.pay_succeed));
                // Relabels the button; the PARTY and MEET cases keep the layout's own label.
                tv_see_meet.setText("跟TA聊聊");
                tv_see_meet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads id and name from the arguments at tap time. The dialog is not
                        // dismissed, so it stays under the chat screen.
                        RongIM.getInstance().startPrivateChat(getActivity(), getArguments().getString("id"),
                                getArguments().getString("name"));
                    }
                });
                break;
            case ADD_PARTY_SUCCESS:
                // Copied into a final local so that the anonymous click handler can capture it.
                final String partyId = getArguments().getString("partyId");
                tv_content.setText("我们将在一个工作日内完成审核，并及时给您反馈。");
                tv_see_meet.setText("查看申请");
                tv_see_meet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PartyDetailActivity.actionStart(getActivity(), partyId);
                        // Finishing the host activity after starting the detail screen removes the
                        // screen that showed this dialog.
                        getActivity().finish();
                    }
                });
                break;
            case APPLY_EXPERT:
                tv_content.setText(getResources().getString(R.string.apply_expert));
                // Only this case sets visibility explicitly; the other cases rely on the layout's
                // setting.
                tv_see_meet.setVisibility(View.VISIBLE);
                tv_see_meet.setText("明白了");
                tv_see_meet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });
                break;
            case PAY_PARTY:
                // Group chat counterpart of the PAY case; it also leaves the dialog open after
                // starting the chat.
                tv_content.setText(getResources().getString(R.string.pay_party_succeed));
                tv_see_meet.setText("进入群聊");
                tv_see_meet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RongIM.getInstance().startGroupChat(getActivity(), getArguments().getString("id"),
                                getArguments().getString("title"));
                    }
                });
                break;
        }
        return rootView;
    }
}
