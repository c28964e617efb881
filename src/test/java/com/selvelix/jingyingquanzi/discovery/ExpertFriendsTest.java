/*
 * Tests the friends screen opened from an expert's profile. The expected first friend is fetched
 * from the stub server directly, then compared with what a tap on the screen's list opens. Share
 * is then checked twice: once on a loaded map page, where the panel opens, and once on a map page
 * with no expert id, where it stays closed.
 */
package com.selvelix.jingyingquanzi.discovery;

import static com.selvelix.jingyingquanzi.support.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.activity.ExpertFriendsActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 16: an expert's friends and relation map, from the profile. */
@RunWith(RobolectricTestRunner.class)
public class ExpertFriendsTest {

    @Before
    public void setUp() {
        // Each test starts the stub server and a blank login bean, so the tests run as a guest.
        StubBackend.start();
        GlobalValue.getInstance().setLoginBean(new LoginBean());
    }

    @Test
    public void friendsListAndSharingTheMap() throws Exception {
        Members.newMember("新朋友", "123456"); // invited by the expert, so a friend
        String seed = Flows.seedId();
        // Asks the server for the seed expert's first page of friends (skip 0, limit 20, no
        // expertise group) and keeps the first id to compare with the screen.
        String first = new JSONObject(StubBackend.post("/app/expert/friends", "{\"id\":\"" + seed
                + "\",\"skip\":\"0\",\"limit\":\"20\",\"expertiseGroupId\":\"\"}"))
                .getJSONObject("result").getJSONArray("data").getJSONObject(0).getString("_id");

        ExpertDetailActivity profile = Flows.profile(seed);
        profile.findViewById(R.id.ll_friends).performClick();
        ExpertFriendsActivity friends = next(profile, ExpertFriendsActivity.class);
        assertEquals("一 度 人 脉", ((TextView) friends.findViewById(R.id.tv_title)).getText().toString());

        ListView list = ((PullToRefreshListView) friends.findViewById(R.id.lv_party_list_fragment)).getRefreshableView();
        // Waits until the list adapter holds more than two items, so that position 1 exists. The
        // next lines match that position with the server's first friend.
        assertTrue(Flows.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));
        list.performItemClick(null, 1, 0);
        assertEquals(first, shadowOf(friends).getNextStartedActivity().getStringExtra("expert_id"));

        friends.findViewById(R.id.tv_share).performClick();
        assertTrue(Flows.waitFor(() -> friends.findViewById(R.id.fl_share).getVisibility() == View.VISIBLE));

        // a page of the map that is no expert's has nothing to share
        friends.findViewById(R.id.fl_share).performClick();
        ((WebView) friends.findViewById(R.id.webView)).loadUrl("http://api.example/user/relationMap/");
        // The tap on fl_share first closes the panel, and the map is moved to a page with no
        // expert id. With that page, a new share tap must leave the panel closed.
        friends.findViewById(R.id.tv_share).performClick();
        assertEquals(View.GONE, friends.findViewById(R.id.fl_share).getVisibility());
    }
}
