/*
 * A non-host member applies to a party from its page, and the apply button stays disabled for a
 * one-character introduction but turns on for a longer one. After sending, the success dialog
 * closes both screens, the reopened page shows the record row, and the host sees the chosen topic
 * on the applicant's record.
 */
package com.selvelix.jingyingquanzi.parties;

import static com.selvelix.jingyingquanzi.parties.PartyFlow.*;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.fragment.SummitMeetDialog;
import com.selvelix.jingyingquanzi.support.StubBackend;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 28: a member applies to join a party from its page; a too short introduction keeps the button off; the host sees the topic picked. */
@RunWith(RobolectricTestRunner.class)
public class JoinPartyTest {

    @Test
    public void memberAppliesToJoin() throws Exception {
        String host = PartyFlow.member(true), id = PartyFlow.party(host, "创业者周末早午餐", 30);
        MainActivity main = signIn(PartyFlow.member(false));
        PartyDetailActivity detail = PartyFlow.detail(main, id);
        detail.findViewById(R.id.ll_meet).performClick();
        JoinPartyActivity join = next(detail, JoinPartyActivity.class);
        assertEquals("创业者周末早午餐", text(join, R.id.tv_party_title));
        // 100 is the price that PartyFlow.party gives every party.
        assertEquals("100", text(join, R.id.tv_party_price_part1));

        type(join, R.id.et_introduce, "我");
        // One character is too short, so the send button stays off.
        assertFalse(join.findViewById(R.id.tv_join).isEnabled());
        type(join, R.id.et_introduce, "做了八年产品，想认识创业者");
        assertTrue(join.findViewById(R.id.tv_join).isEnabled());
        addTopic(join, "产品设计", "做过三个从零到一的产品");
        join.findViewById(R.id.tv_join).performClick();
        SummitMeetDialog sent = dialog(join, SummitMeetDialog.class);
        assertEquals(join.getString(R.string.summit_party_succeed),
                ((TextView) sent.getView().findViewById(R.id.tv_content)).getText().toString());
        sent.getView().findViewById(R.id.tv_see_meet).performClick();
        // Both the form and the party page under it close once the dialog's button is tapped.
        assertTrue(StubBackend.waitFor(() -> join.isFinishing() && detail.isFinishing()));

        PartyDetailActivity again = PartyFlow.detail(main, id);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_party_log).getVisibility());
        awaitText(again, R.id.tv_party_log, "查看聚会记录");
        // The host opens the applicant's record from the left avatar of row 0 and reads back the
        // single topic as one line holding its name and detail.
        assertEquals(List.of("产品设计 做过三个从零到一的产品"), topics(open(PartyFlow.detail(signIn(host), id), R.id.iv_avatar_left)));
    }
}
