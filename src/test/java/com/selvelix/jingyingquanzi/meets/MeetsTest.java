/*
 * Runs the meet jobs through the app's screens. Members and meets are made on the stub server with
 * MeetFlow and Members, and the server state is read back through /app/meet/detail. Each test
 * signs up fresh members and creates the meet it needs. One side then signs in and opens the meet
 * from my meets. The test drives ConfirmMeetActivity and the screens and dialogs it opens:
 * EditInviteActivity, CancelMeetActivity, SummitMeetDialog and RefundDialog. Titles and labels are
 * compared as the shown text, and awaitText or StubBackend.waitFor covers replies that come later.
 * PaymentActivity.setPaid is static, so down resets it after each test.
 */
package com.selvelix.jingyingquanzi.meets;

import static com.selvelix.jingyingquanzi.meets.MeetFlow.*;
import static com.selvelix.jingyingquanzi.support.Members.postAs;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static com.selvelix.jingyingquanzi.support.Toasts.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.CancelMeetActivity;
import com.selvelix.jingyingquanzi.activity.ConfirmMeetActivity;
import com.selvelix.jingyingquanzi.activity.ConfirmSelfUserActivity;
import com.selvelix.jingyingquanzi.activity.EditInviteActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.activity.MeetListActivity;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.fragment.RefundDialog;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.StubBackend;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-24: meets with an expert, through the app's screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class MeetsTest {

    @Before
    public void up() {
        // Members and meets are created on the stub server before any screen opens, so it starts
        // first.
        StubBackend.start();
    }

    @After
    public void down() {
        // finishPaidMeetAndComment switches the static paid flag on. Resetting it here keeps a
        // later test, such as payStaysUnpaid, from seeing that payment as done.
        PaymentActivity.setPaid(false);
    }

    /** Job 17: confirm yourself, write the invite (a one-letter place keeps it unsendable), send it with two topics the expert sees. */
    @Test
    public void inviteAnExpert() throws Exception {
        // a asks and b is invited; both are new on each run, so no earlier meets show in their
        // lists.
        String a = member(), b = member();
        MainActivity main = signIn(a);
        // Opens the self-confirm step aimed at b, from a's signed-in main screen.
        ConfirmSelfUserActivity.actionStartByMeet(main, "", name(b), "0", Members.id(b));
        ConfirmSelfUserActivity self = next(main, ConfirmSelfUserActivity.class);
        // The invite button starts disabled, and typing a position is enough for the click to go
        // through.
        assertFalse(self.findViewById(R.id.tv_invite).isEnabled());
        type(self, R.id.et_position, "产品经理");
        self.findViewById(R.id.tv_invite).performClick();
        // an avatar picked on this step is committed too (UploadAvatarService waits for this)
        assertTrue(shadowOf(self.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.pintu.ganjiang.update.avatar".equals(i.getAction())));

        EditInviteActivity edit = next(self, EditInviteActivity.class);
        // The heading names b, and the price line says this meet is free.
        assertEquals("约见菁英：" + name(b), text(edit, R.id.tv_name));
        assertEquals("本次约见免费", text(edit, R.id.tv_price_time));
        type(edit, R.id.et_introduce, "做了十年产品");
        type(edit, R.id.et_meet_time, "周六下午");
        type(edit, R.id.et_meet_location, "茶");
        // The introduction and time are filled in, but the place is still too short, so the button
        // stays off.
        assertFalse(edit.findViewById(R.id.tv_invite).isEnabled());
        type(edit, R.id.et_meet_location, "国贸咖啡馆");
        // Each topic is an expertise name plus a detail, shown later as "name detail".
        addTopic(edit, "产品设计", "想聊聊需求评审");
        addTopic(edit, "团队管理", "怎样带新人");
        edit.findViewById(R.id.tv_invite).performClick();

        // Sending shows SummitMeetDialog. Its see-meet button opens the new meet, and the edit
        // screen then finishes, which the wait below allows for.
        SummitMeetDialog sent = dialog(edit, SummitMeetDialog.class);
        sent.getView().findViewById(R.id.tv_see_meet).performClick();
        ConfirmMeetActivity meet = loaded(next(edit, ConfirmMeetActivity.class));
        assertTrue(StubBackend.waitFor(edit::isFinishing));
        assertEquals("待 确 认", text(meet, R.id.tv_title));
        assertEquals("国贸咖啡馆", text(meet, R.id.tv_location));
        // openMeet(b, 1) signs b in and opens the first row on b's invited tab. The topics must
        // appear in the order they were added.
        assertEquals(List.of("产品设计 想聊聊需求评审", "团队管理 怎样带新人"), topics(openMeet(b, 1)));
    }

    /** Job 18: the requester changes the place of a pending invite. */
    @Test
    public void editPendingInvite() throws Exception {
        String a = member(), b = member();
        // false leaves the meet pending, which is when the requester may edit it.
        meet(a, b, false);
        ConfirmMeetActivity meet = openMeet(a, 0);
        assertEquals("修改信息", text(meet, R.id.tv_edit_info));
        meet.findViewById(R.id.tv_edit_info).performClick();

        EditInviteActivity edit = next(meet, EditInviteActivity.class);
        // The edit screen opens with the place stored by MeetFlow.meet already filled in.
        assertEquals("修 改 信 息", text(edit, R.id.tv_title));
        assertEquals("国贸咖啡馆", text(edit, R.id.et_meet_location));
        type(edit, R.id.et_introduce, "做了十年产品");
        type(edit, R.id.et_meet_location, "望京SOHO");
        edit.findViewById(R.id.tv_invite).performClick();

        // Saving opens a fresh ConfirmMeetActivity and finishes the old one, so the new place is
        // read from the new screen.
        ConfirmMeetActivity again = loaded(next(edit, ConfirmMeetActivity.class));
        assertTrue(meet.isFinishing());
        assertEquals("望京SOHO", text(again, R.id.tv_location));
    }

    /** Job 19: the expert opens the invite and accepts it; the chat row waits for payment. */
    @Test
    public void acceptMeet() throws Exception {
        String a = member(), b = member();
        // The requester gives itself one expertise detail before the meet exists. After the
        // accept, that one topic must show once.
        postAs(a, "/app/user/update", "{\"expertiseDetails\":[{\"expertiseName\":\"产品设计\",\"detail\":\"做了十年\"}]}");
        String id = meet(a, b, false);
        ConfirmMeetActivity meet = openMeet(b, 1);
        assertEquals("待 确 认", text(meet, R.id.tv_title));
        assertEquals("约见者：" + name(a), text(meet, R.id.tv_name));
        assertEquals("国贸咖啡馆", text(meet, R.id.tv_location));
        // For the target, the same tv_edit_info button is the accept action.
        assertEquals("接受约见", text(meet, R.id.tv_edit_info));
        meet.findViewById(R.id.tv_edit_info).performClick();

        awaitText(meet, R.id.tv_title, "待 付 款");
        assertEquals(List.of("产品设计 做了十年"), topics(meet)); // the requester's topic, once
        assertEquals("等 待 付 款", text(meet, R.id.tv_pending));
        // The comment area stays disabled while the meet waits for payment.
        assertFalse(meet.findViewById(R.id.ll_comment).isEnabled());
        assertEquals("accept", detail(a, id).getString("status"));
    }

    /** A member who is neither side of a meet gets the no-access message, and the screen closes. */
    @Test
    public void strangerCannotOpenMeet() throws Exception {
        String a = member(), b = member(), c = member();
        String id = meet(a, b, false);
        MainActivity main = signIn(c);
        // c has no rows in any list, so the meet is opened straight from its id.
        ConfirmMeetActivity.actionStart(main, id);
        ConfirmMeetActivity meet = next(main, ConfirmMeetActivity.class);
        // The screen finishes itself after the refusal. The latest toast carries the no-access
        // message.
        assertTrue(StubBackend.waitFor(meet::isFinishing));
        assertEquals("暂无权限访问该隐私内容", ShadowToast.getTextOfLatestToast());
    }

    /** Job 20: the expert rejects with a reason; the requester sees it. */
    @Test
    public void rejectWithReason() throws Exception {
        String a = member(), b = member();
        meet(a, b, false);
        ConfirmMeetActivity meet = openMeet(b, 1);
        // For the target, tv_cancel_meet is the reject action.
        assertEquals("拒绝约见", text(meet, R.id.tv_cancel_meet));
        meet.findViewById(R.id.tv_cancel_meet).performClick();

        CancelMeetActivity reject = next(meet, CancelMeetActivity.class);
        // Picking tv_wrong_people and confirming leads to the reason sentence that the requester's
        // screen shows below.
        reject.findViewById(R.id.tv_wrong_people).performClick();
        reject.findViewById(R.id.tv_confirm).performClick();
        assertTrue(StubBackend.waitFor(reject::isFinishing));
        awaitText(meet, R.id.tv_title, "已 拒 绝");

        // The requester then opens the same meet from its own tab and sees the rejected title with
        // the reason.
        ConfirmMeetActivity mine = openMeet(a, 0);
        assertEquals("被 拒 绝", text(mine, R.id.tv_title));
        assertEquals("拒 绝 理 由", text(mine, R.id.tv_comment_title));
        assertEquals("近期比较繁忙，暂时不接受约见，抱歉。", text(mine, R.id.tv_comment_content));
    }

    /** Job 21: paying through the stand-in leaves the meet unpaid, and the screen says so. */
    @Test
    public void payStaysUnpaid() throws Exception {
        String a = member(), b = member();
        // true makes b accept, so the meet waits for payment.
        String id = meet(a, b, true);
        ConfirmMeetActivity meet = openMeet(a, 0);
        assertEquals("待 付 款", text(meet, R.id.tv_title));
        assertEquals("支付费用", text(meet, R.id.tv_edit_info));

        // The paid flag is not set in this test, so the payment comes back incomplete and a toast
        // says so.
        payByWechat(meet, null);
        awaitToast("支付未完成");
        // A 300 ms wait on a never-true condition gives any late dialog time to appear before the
        // check that none did.
        StubBackend.waitFor(() -> false, 300);
        assertNull(shownFragment(meet, SummitMeetDialog.class));
        assertEquals("待 付 款", text(meet, R.id.tv_title));
        // The server still holds the meet at "accept".
        assertEquals("accept", detail(a, id).getString("status"));
    }

    /** Job 22: a paid meet (paid by test code) is finished and gets an impression; an empty one is refused. */
    @Test
    public void finishPaidMeetAndComment() throws Exception {
        String a = member(), b = member();
        String id = meet(a, b, true);
        ConfirmMeetActivity meet = openMeet(a, 0);
        // With the flag on, the payment step reports success. The order number passed in comes
        // from the requester's meet detail.
        PaymentActivity.setPaid(true);
        payByWechat(meet, detail(a, id).getJSONObject("orderInfo").getString("orderNumber"));
        SummitMeetDialog paid = dialog(meet, SummitMeetDialog.class);
        assertEquals("跟TA聊聊", ((TextView) paid.getView().findViewById(R.id.tv_see_meet)).getText().toString());
        // After payment, the dialog offers the chat button and the title moves to the booked
        // state.
        awaitText(meet, R.id.tv_title, "预 约");

        assertEquals("完成约见", text(meet, R.id.tv_cancel_meet));
        meet.findViewById(R.id.tv_cancel_meet).performClick();
        // The finish action opens RefundDialog, and its cancel button is the attended choice.
        dialog(meet, RefundDialog.class).getView().findViewById(R.id.tv_refund_cancel).performClick(); // 已与会
        // LoadingDialog going away marks the end of the reload.
        assertTrue(StubBackend.waitFor(() -> shownFragment(meet, LoadingDialog.class) == null)); // the meet reloads
        meet.findViewById(R.id.tv_edit_info).performClick(); // 跟TA聊聊, tapped meanwhile
        // Once finished, tv_cancel_meet becomes the submit-comment action, and the comment box
        // shows.
        awaitText(meet, R.id.tv_cancel_meet, "提交评论");
        assertEquals(View.VISIBLE, meet.findViewById(R.id.ll_edit_comment_content).getVisibility());

        meet.findViewById(R.id.tv_cancel_meet).performClick();
        // An empty impression only brings up a prompt toast, and the server status stays
        // "unEvaluate".
        awaitToast("请输入您对他的印象");
        assertEquals("unEvaluate", detail(a, id).getString("status"));
        type(meet, R.id.et_edit_comment_content, "很有收获");
        meet.findViewById(R.id.tv_cancel_meet).performClick();
        awaitText(meet, R.id.tv_comment_content, "很有收获");
        // A typed impression is shown on the screen, and the server status becomes "evaluated".
        assertEquals("evaluated", detail(a, id).getString("status"));
    }

    /** Job 23: the requester of a paid meet asks a refund; asking again only shows that it is pending. */
    @Test
    public void askRefund() throws Exception {
        String a = member(), b = member();
        String id = meet(a, b, true);
        // The order is marked paid directly on the stub, so the meet opens already booked, without
        // the payment screens.
        StubBackend.markPaid(detail(a, id).getJSONObject("orderInfo").getString("orderNumber"));
        ConfirmMeetActivity meet = openMeet(a, 0);
        assertEquals("预 约", text(meet, R.id.tv_title));
        meet.findViewById(R.id.tv_refund).performClick();
        RefundDialog ask = dialog(meet, RefundDialog.class);
        assertEquals("是否确定申请退款，取消约见？", ((TextView) ask.getView().findViewById(R.id.tv_refund_content)).getText().toString());
        // Confirming the dialog opens CancelMeetActivity with its refund reasons.
        ask.getView().findViewById(R.id.tv_refund_ok).performClick();

        CancelMeetActivity refund = next(meet, CancelMeetActivity.class);
        assertEquals("时间安排有变，双方未能赴约。", text(refund, R.id.tv_wrong_time));
        refund.findViewById(R.id.tv_confirm).performClick();
        assertTrue(StubBackend.waitFor(refund::isFinishing));
        // The refund shows in the order's status, not in the meet's status.
        assertEquals("applyRefund", detail(a, id).getJSONObject("orderInfo").getString("orderStatus"));

        // A second screen is built from the same intent, so it loads the meet after the refund
        // request. Its refund button now shows only the pending message.
        ConfirmMeetActivity again = loaded(Robolectric.buildActivity(ConfirmMeetActivity.class, meet.getIntent()).setup().get());
        again.findViewById(R.id.tv_refund).performClick();
        assertEquals("您已申请过退款，我们的工作人员将尽快处理，请您耐心等候",
                ((TextView) dialog(again, RefundDialog.class).getView().findViewById(R.id.tv_refund_content)).getText().toString());
    }

    /** Job 24: my meets both ways: the requester's "我邀约", an empty "被邀约", the expert's "被邀约". */
    @Test
    public void myMeetLists() throws Exception {
        String a = member(), b = member();
        meet(a, b, false);
        // myMeets ends on tab 0, and page waits until that page's loading cover is gone.
        MeetListActivity mine = myMeets(signIn(a), 0);
        assertEquals("约 见", text(mine, R.id.tv_title));
        ListView asked = rows(page(mine, 0));
        // Row 1 is the first meet, since the list's position 0 is taken by the header.
        assertEquals("约见菁英：" + name(b), row(asked, 1, R.id.tv_name));
        assertEquals("待菁英确认", row(asked, 1, R.id.tv_status));
        // Nobody has invited a, so a's invited page shows the empty-list text.
        View none = page(mine, 1);
        assertEquals("还没有人约见您", ((TextView) none.findViewById(R.id.tv_no_data)).getText().toString());

        // b signs in separately and opens its invited tab. The row shows the requester, a pending
        // status and the confirm button.
        ListView invited = rows(page(myMeets(signIn(b), 1), 1));
        assertEquals("约见者：" + name(a), row(invited, 1, R.id.tv_name));
        assertEquals("待确认", row(invited, 1, R.id.tv_status));
        assertEquals("立即确认", row(invited, 1, R.id.tv_button));
    }
}
