/*
 * Exercises both sides of a party application: applications are created on the server, then the
 * host and the applicants act through ConfirmPartyActivity and the reason screen. The first test
 * has three applicants: one edits the application, the host accepts it and rejects the second, and
 * the third withdraws. The second test walks one applicant from 待付款 through an unfinished and a
 * finished payment, a refund request, the party's start and a written impression. PaymentActivity
 * holds a static paid flag that the second test sets, so it is reset after each test.
 */
package com.selvelix.jingyingquanzi.parties;

import static com.selvelix.jingyingquanzi.parties.PartyFlow.*;
import static com.selvelix.jingyingquanzi.support.Members.postAs;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static com.selvelix.jingyingquanzi.support.Toasts.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.fragment.*;
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 29: the host accepts and rejects applications; applicants cancel, pay, finish, leave an impression, ask a refund. */
@RunWith(RobolectricTestRunner.class)
public class HandleApplicationTest {

    /**
     * Runs after every test so that a paid answer set by one test cannot carry into the next
     * through the static flag.
     */
    @After
    public void unpaid() {
        PaymentActivity.setPaid(false);
    }

    @Test
    public void hostAcceptsAndRejectsApplicantCancels() throws Exception {
        // An expert host and three non-expert applicants, each with a new phone number.
        String host = PartyFlow.member(true), a = PartyFlow.member(false), b = PartyFlow.member(false), c = PartyFlow.member(false);
        String id = PartyFlow.party(host, "产品人的读书会", 30);
        // Applications are posted straight to the server, so only the steps under test go through
        // the screens.
        for (String who : new String[]{a, b, c}) apply(who, id);
        ConfirmPartyActivity mine = record(signIn(a), id); // 修改信息 opens the form, saved as the application
        assertEquals("修改信息", text(mine, R.id.tv_edit_info));
        mine.findViewById(R.id.tv_edit_info).performClick();
        JoinPartyActivity edit = next(mine, JoinPartyActivity.class);
        assertEquals("保存信息", text(edit, R.id.tv_join));
        type(edit, R.id.et_introduce, "读过两百本产品书");
        edit.findViewById(R.id.tv_join).performClick();
        // The success dialog appearing is what shows that the edited introduction was saved.
        dialog(edit, SummitMeetDialog.class);

        PartyDetailActivity detail = PartyFlow.detail(signIn(host), id);
        // Row 0's left slot holds applicant a, whose edited introduction is read on the next
        // screen.
        assertEquals("申请中", status(detail, 0, R.id.tv_status_left));
        ConfirmPartyActivity first = open(detail, R.id.iv_avatar_left);
        assertEquals("待 确 认", text(first, R.id.tv_title));
        assertEquals("读过两百本产品书", text(first, R.id.tv_description));
        assertEquals("同意加入", text(first, R.id.tv_edit_info));
        first.findViewById(R.id.tv_edit_info).performClick();
        awaitText(first, R.id.tv_title, "等 待 付 款");
        // Once the host accepts, the bottom bar is hidden and no further action is offered.
        assertEquals(View.GONE, first.findViewById(R.id.ll_bottom).getVisibility());
        // the accept broadcast reloads the party page
        assertTrue(StubBackend.waitFor(() -> "待付款".equals(status(detail, 0, R.id.tv_status_left))));
        first.findViewById(R.id.tv_back).performClick();

        // The right slot of row 0 is applicant b, whom the host turns down.
        ConfirmPartyActivity second = open(detail, R.id.iv_avatar_right);
        assertEquals("拒绝申请", text(second, R.id.tv_cancel_join));
        second.findViewById(R.id.tv_cancel_join).performClick();
        giveReason(second);
        awaitText(second, R.id.tv_title, "已拒绝");

        // c, whom the host has not touched, still waits for confirmation and may withdraw.
        ConfirmPartyActivity own = record(signIn(c), id);
        assertEquals("待 发 起 人 确 认", text(own, R.id.tv_title));
        own.findViewById(R.id.tv_cancel_join).performClick();
        giveReason(own);
        awaitText(own, R.id.tv_title, "已取消");
    }

    @Test
    public void applicantPaysAsksRefundFinishesAndLeavesImpression() throws Exception {
        String host = PartyFlow.member(true), a = PartyFlow.member(false);
        String id = PartyFlow.party(host, "周末徒步与交流", 30);
        String applyId = apply(a, id);
        // The host accepts on the server, and the response carries the order number needed for the
        // completed payment.
        String order = postAs(host, "/app/partyApply/accept", "{\"id\":\"" + applyId + "\"}")
                .getJSONObject("orderInfo").getString("orderNumber");
        MainActivity main = signIn(a);
        ConfirmPartyActivity own = record(main, id);
        assertEquals("待 付 款", text(own, R.id.tv_title));
        assertEquals("支付费用", text(own, R.id.tv_edit_info));

        payByWechat(own, null); // the payment stand-in answers unpaid
        awaitToast("支付未完成");
        // The condition never holds, so the call only serves as a wait while the application
        // reloads; its result is ignored.
        StubBackend.waitFor(() -> false, 1500); // the screen reloads the application
        assertEquals("待 付 款", text(own, R.id.tv_title));
        PaymentActivity.setPaid(true); // test code only: paid, with the provider's notice
        payByWechat(own, order);
        SummitMeetDialog paid = dialog(own, SummitMeetDialog.class);
        assertEquals("进入群聊", ((TextView) paid.getView().findViewById(R.id.tv_see_meet)).getText().toString());
        awaitText(own, R.id.tv_title, "正 在 进 行");

        // The toast below shows that this tap and dialog button ask to finish the party, which is
        // refused while the party is still 30 hours away.
        own.findViewById(R.id.tv_cancel_join).performClick();
        dialog(own, RefundDialog.class).getView().findViewById(R.id.tv_refund_cancel).performClick();
        awaitToast("未结束的聚会不可以完成哦");

        // The refund path goes through the dialog's ok button and the reason screen; the server's
        // order status must then read applyRefund.
        own.findViewById(R.id.tv_refund).performClick();
        dialog(own, RefundDialog.class).getView().findViewById(R.id.tv_refund_ok).performClick();
        giveReason(own);
        assertEquals("applyRefund", orderStatus(a, applyId));

        // the party's time has come (the host moves it; the app checks only on its pickers)
        postAs(host, "/app/party/edit", new JSONObject().put("_id", id)
                .put("time", PartyFlow.serverTime(System.currentTimeMillis() - 60_000)).toString());
        PartyDetailActivity started = PartyFlow.detail(main, id); // still online: it leads to the record and the chat
        assertEquals(View.VISIBLE, started.findViewById(R.id.ll_chat).getVisibility());
        started.findViewById(R.id.tv_party_detail).performClick();
        own = loaded(next(started, ConfirmPartyActivity.class));
        assertEquals("正 在 进 行", text(own, R.id.tv_title));
        // Now that the party's time has passed, the same tap and dialog button finish the party
        // instead of being refused.
        own.findViewById(R.id.tv_cancel_join).performClick();
        dialog(own, RefundDialog.class).getView().findViewById(R.id.tv_refund_cancel).performClick();
        ConfirmPartyActivity finished = own;
        // Polled until the loading dialog is gone, so that the next tap lands on the reloaded
        // record.
        assertTrue(StubBackend.waitFor(() -> shownFragment(finished, LoadingDialog.class) == null)); // the record reloads
        own.findViewById(R.id.tv_edit_info).performClick(); // 进入群聊, tapped meanwhile
        awaitText(own, R.id.tv_title, "待 评 价");
        own.findViewById(R.id.tv_edit_info).performClick();
        // An empty impression is refused before anything is sent.
        awaitToast("请输入您的印象");
        type(own, R.id.et_edit_comment_content, "发起人很用心，收获很多");
        own.findViewById(R.id.tv_edit_info).performClick();
        awaitText(own, R.id.tv_title, "已 评 价");
        assertEquals("发起人很用心，收获很多", text(own, R.id.tv_comment_content));
    }

    /**
     * Posts an application with a fixed description and no expertise entries, and returns the new
     * application's _id.
     */
    private static String apply(String who, String partyId) throws Exception {
        return postAs(who, "/app/partyApply/add", "{\"partyId\":\"" + partyId + "\",\"description\":\"想来聊聊\",\"expertiseDetails\":[]}")
                .getString("_id");
    }

    /**
     * Reads an application's order status from the server as the given member sees it.
     */
    private static String orderStatus(String who, String applyId) throws Exception {
        return postAs(who, "/app/partyApply/detail", "{\"id\":\"" + applyId + "\"}").getJSONObject("orderInfo").getString("orderStatus");
    }

    /**
     * Returns null while the participant row has not been added yet, so waitFor can poll it
     * without a NullPointerException.
     */
    private static String status(PartyDetailActivity detail, int row, int id) {
        View shown = ((ViewGroup) detail.findViewById(R.id.ll_participant_content)).getChildAt(row);
        return shown == null ? null : ((TextView) shown.findViewById(id)).getText().toString();
    }

    /** The applicant opens the record of the application from the party page. */
    private static ConfirmPartyActivity record(MainActivity main, String partyId) {
        PartyDetailActivity detail = PartyFlow.detail(main, partyId);
        // After an application the page shows a log row; if that row is hidden, tv_party_detail is
        // tapped instead to reach the record.
        View log = detail.findViewById(R.id.ll_party_log);
        (log.getVisibility() == View.VISIBLE ? log : detail.findViewById(R.id.tv_party_detail)).performClick();
        return loaded(next(detail, ConfirmPartyActivity.class));
    }

    /** The reason screen (cancel, reject or refund): a reason picked and sent. */
    private static void giveReason(Activity from) {
        // One fixed reason, tv_wrong_time, is picked and confirmed; the helper returns only once
        // the reason screen finishes after sending.
        CancelMeetActivity reason = next(from, CancelMeetActivity.class);
        reason.findViewById(R.id.tv_wrong_time).performClick();
        reason.findViewById(R.id.tv_confirm).performClick();
        assertTrue(StubBackend.waitFor(reason::isFinishing));
    }
}
