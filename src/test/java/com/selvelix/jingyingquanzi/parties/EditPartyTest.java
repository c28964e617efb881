/*
 * Drives the party-editing screens end to end under Robolectric, with members and parties made on
 * the server through PartyFlow and read back through postAs. The first test follows the host from
 * the my-parties list to the party page and into the edit form. There it makes a refused save and
 * then a good one, reaches a freshly opened party page, and finally deletes the party and checks
 * that the list comes up empty. The second test starts a party whose time is already past and
 * checks that the page offers only calling it off, which marks the party deleted on the server.
 */
package com.selvelix.jingyingquanzi.parties;

import static com.selvelix.jingyingquanzi.parties.PartyFlow.*;
import static com.selvelix.jingyingquanzi.support.Members.postAs;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static com.selvelix.jingyingquanzi.support.Toasts.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.fragment.*;
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 26: the host edits a party from its page, then withdraws it; a party that failed review is called off. */
@RunWith(RobolectricTestRunner.class)
public class EditPartyTest {

    @Test
    public void hostEditsThenWithdrawsParty() throws Exception {
        String host = PartyFlow.member(true);
        // The party starts 48 hours ahead; PartyFlow.party fixes the address 广州塔 and the longitude
        // 113.3245 that are checked below.
        String id = PartyFlow.party(host, "原来的聚会标题", 48);
        MainActivity main = signIn(host);
        main.findViewById(R.id.tv_my_party).performClick();
        PartyAndFriendsListActivity mine = next(main, PartyAndFriendsListActivity.class);
        ListView parties = PartyFlow.list(mine, PartyListFragment.ADD);
        // The adapter is filled after a server call, so its row count is polled rather than read
        // at once.
        assertTrue(StubBackend.waitFor(() -> parties.getAdapter() != null && parties.getAdapter().getCount() == 3));
        shadowOf(parties).performItemClick(1); // the pull list's own header is row 0
        PartyDetailActivity detail = next(mine, PartyDetailActivity.class);
        awaitText(detail, R.id.tv_party_title, "原来的聚会标题");

        assertEquals("修改信息", text(detail, R.id.tv_chat));
        detail.findViewById(R.id.tv_chat).performClick();
        // The started Intent is peeked before next() so that the same request can later be handed
        // back to detail together with edit's result code.
        Intent editing = shadowOf(detail).peekNextStartedActivity();
        EditPartyActivity edit = next(detail, EditPartyActivity.class);
        awaitText(edit, R.id.et_title, "原来的聚会标题");
        assertEquals("修 改 聚 会", text(edit, R.id.tv_title));
        assertEquals("广州塔", text(edit, R.id.tv_location)); // the address as it is, not through the time formatter
        // With an empty description, save must be refused with a toast before any edit reaches the
        // server.
        type(edit, R.id.et_description, "");
        edit.findViewById(R.id.tv_save_edit).performClick();
        awaitToast("请输入聚会简介");
        type(edit, R.id.et_description, "改成聊投资");
        type(edit, R.id.et_title, "修改后的聚会标题");
        edit.findViewById(R.id.tv_save_edit).performClick();
        dialog(edit, SummitMeetDialog.class).getView().findViewById(R.id.tv_see_meet).performClick();
        // Robolectric does not route results between activities by itself, so edit's result code
        // is delivered to detail by hand.
        shadowOf(detail).receiveResult(editing, shadowOf(edit).getResultCode(), null);
        assertTrue(detail.isFinishing()); // the dialog has opened the party afresh
        PartyDetailActivity edited = next(edit, PartyDetailActivity.class);
        awaitText(edited, R.id.tv_party_title, "修改后的聚会标题");
        assertEquals("改成聊投资", text(edited, R.id.tv_party_description));
        // The tolerance is zero, so the server's coordinate must equal the longitude given when
        // the party was made.
        assertEquals(113.3245, postAs(host, "/app/party/detail", "{\"_id\":\"" + id + "\"}")
                .getJSONArray("coordinate").getDouble(0), 0); // the edit keeps the party's place on the map

        edited.findViewById(R.id.tv_chat).performClick();
        EditPartyActivity again = next(edited, EditPartyActivity.class);
        awaitText(again, R.id.et_title, "修改后的聚会标题");
        // Deleting from the edit form shows a platform toast and closes the form.
        again.findViewById(R.id.tv_delete_party).performClick();
        awaitAndroidToast("聚会已删除");
        assertTrue(again.isFinishing());
        main.findViewById(R.id.tv_my_party).performClick();
        PartyAndFriendsListActivity after = next(main, PartyAndFriendsListActivity.class);
        TextView none = (TextView) PartyFlow.page(after, PartyListFragment.ADD).findViewById(R.id.tv_no_data);
        // With its only party gone, the host's published page must show the no_party text instead
        // of rows.
        assertTrue(StubBackend.waitFor(() -> after.getString(R.string.no_party).equals(none.getText().toString())));
    }

    @Test
    public void hostCallsOffRejectedParty() throws Exception {
        String host = PartyFlow.member(true);
        // The time is one hour in the past.
        String id = PartyFlow.party(host, "时间已过的聚会", -1); // review turns it down
        PartyDetailActivity detail = PartyFlow.detail(signIn(host), id);
        assertEquals("未通过", text(detail, R.id.tv_party_status));
        assertEquals("取消发起", text(detail, R.id.tv_party_detail));
        detail.findViewById(R.id.tv_party_detail).performClick();
        assertTrue(StubBackend.waitFor(detail::isFinishing));
        // The page reports back with a result code equal to its own EDIT_PARTY_REQUESTCODE
        // constant.
        assertEquals(PartyDetailActivity.EDIT_PARTY_REQUESTCODE, shadowOf(detail).getResultCode());
        assertEquals("delete", postAs(host, "/app/party/detail", "{\"_id\":\"" + id + "\"}").getString("status"));
    }
}
