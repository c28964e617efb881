/*
 * Checks a non-expert member's list screen for parties and for contacts, using two parties from
 * different expert hosts that the member applied to on the server. The published tab shows the
 * no_expert notice. The joined tab lists both parties with each host's positions, and tapping a
 * row opens that party. The bottom bar sends the non-expert to the expert form, and the contacts
 * variant of the same activity is opened last.
 */
package com.selvelix.jingyingquanzi.parties;

import static com.selvelix.jingyingquanzi.parties.PartyFlow.*;
import static com.selvelix.jingyingquanzi.support.Members.postAs;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.*;
import com.selvelix.jingyingquanzi.fragment.PartyListFragment;
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 30: a member's parties (published, joined) and contacts; a non-expert is sent to apply as an expert. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    @Test
    public void memberSeesJoinedPartiesAndContacts() throws Exception {
        String titled = PartyFlow.member(true);
        // The two positions are shown in the joined list, joined by a full-width comma.
        postAs(titled, "/app/user/update", "{\"position\":[\"产品总监\",\"讲师\"]}");
        String salon = PartyFlow.party(titled, "产品沙龙", 40);
        String id = PartyFlow.party(PartyFlow.member(true), "城市夜跑俱乐部", 30);
        String member = PartyFlow.member(false);
        // Applications made on the server give the joined tab its two parties.
        for (String party : new String[] {salon, id})
            postAs(member, "/app/partyApply/add", "{\"partyId\":\"" + party + "\",\"description\":\"想来\",\"expertiseDetails\":[]}");
        MainActivity main = signIn(member);

        main.findViewById(R.id.tv_my_party).performClick();
        PartyAndFriendsListActivity parties = next(main, PartyAndFriendsListActivity.class);
        assertEquals("聚会", text(parties, R.id.tv_title));
        assertEquals(View.GONE, parties.findViewById(R.id.rb_follow).getVisibility());
        TextView none = (TextView) PartyFlow.page(parties, PartyListFragment.ADD).findViewById(R.id.tv_no_data);
        // Not being an expert, the member has no published parties and sees the no_expert text,
        // which arrives after loading.
        assertTrue(StubBackend.waitFor(() -> parties.getString(R.string.no_expert).equals(none.getText().toString())));
        parties.findViewById(R.id.rb_my_apply).performClick();
        ListView joined = PartyFlow.list(parties, PartyListFragment.APPLY);
        assertTrue(StubBackend.waitFor(() -> joined.getAdapter() != null && joined.getAdapter().getCount() == 4));
        // Row 2 is the salon, whose host holds the two positions.
        View row = joined.getAdapter().getView(2, null, joined);
        assertEquals("产品总监，讲师", ((TextView) row.findViewById(R.id.tv_expert_description)).getText().toString());
        // that row recycled for a party whose host has no position shows none
        row = joined.getAdapter().getView(1, row, joined);
        assertEquals("城市夜跑俱乐部", ((TextView) row.findViewById(R.id.tv_party_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_expert_description)).getText().toString());
        assertEquals("正在召集", ((TextView) row.findViewById(R.id.tv_party_status)).getText().toString());
        // Item 1 is the night-run party, so the page that opens must carry its id.
        shadowOf(joined).performItemClick(1);
        assertEquals(id, next(parties, PartyDetailActivity.class).getIntent().getStringExtra("partyId"));

        assertEquals(View.VISIBLE, parties.findViewById(R.id.tv_apply_expert).getVisibility());
        // For a non-expert the bottom bar opens the expert application form, not the party form.
        parties.findViewById(R.id.rl_bottom).performClick();
        next(parties, EditExpertInfoActivity.class);

        main.findViewById(R.id.tv_my_friends).performClick();
        PartyAndFriendsListActivity contacts = next(main, PartyAndFriendsListActivity.class);
        assertEquals("人脉", text(contacts, R.id.tv_title));
        assertEquals("已结识", text(contacts, R.id.rb_add));
        ListView friends = PartyFlow.list(contacts, PartyListFragment.FRIENDS);
        // The contacts list fills after loading, so its size is polled.
        assertTrue(StubBackend.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() > 2));
    }
}
