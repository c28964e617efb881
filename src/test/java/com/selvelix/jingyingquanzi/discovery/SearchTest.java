/*
 * Follows a guest from the launch screen into SearchActivity, and reads the result list through
 * its wrapped adapter. With a blank keyword, a popular-expertise grid sits as a second header
 * above the experts. Tapping its first entry fills in the keyword and reloads the experts without
 * that header. The test then switches between the expert and party tabs, and a Volley
 * RequestFinishedListener snapshots the adapter after each search reply. Last, it drops the
 * network and checks that a pull-down on each tab leaves the refreshing state.
 */
package com.selvelix.jingyingquanzi.discovery;

import static com.selvelix.jingyingquanzi.support.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.LaunchScreenActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.activity.SearchActivity;
import com.selvelix.jingyingquanzi.adapter.SearchPartyAdapter;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.ExpertDetailBean;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.support.StubBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: search experts by a popular expertise, then parties. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        StubBackend.start();
        GlobalValue.getInstance().setLoginBean(new LoginBean());
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when headers exist, so this unwraps
     * it. It returns null while no adapter is set.
     */
    private static ListAdapter results(ListView list) {
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void searchByPopularExpertiseThenParties() throws Exception {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.ll_discover_launch).performClick();
        MainActivity main = next(launch, MainActivity.class);
        main.findViewById(R.id.tv_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_search_result)).getRefreshableView();

        // blank keyword: the popular expertise above all experts
        assertTrue(Flows.waitFor(() -> list.getHeaderViewsCount() == 2 && results(list) != null && results(list).getCount() > 0));
        // Position 1 of the full adapter is the second header, the grid. For a header position,
        // HeaderViewListAdapter.getView returns that header view itself.
        GridView popular = (GridView) list.getAdapter().getView(1, null, list);
        // The grid gets its own entries later, so it is waited on separately from the expert list.
        assertTrue(Flows.waitFor(() -> popular.getAdapter() != null && popular.getAdapter().getCount() > 0));
        // A null view and position 0 run the grid's item listener for the first expertise, which
        // writes it into the keyword box.
        popular.performItemClick(null, 0, 0);
        assertEquals("产品设计", ((EditText) search.findViewById(R.id.et_search_content)).getText().toString());

        // the seeded expert has that expertise; the popular header goes away
        assertTrue(Flows.waitFor(() -> list.getHeaderViewsCount() == 1));
        ListAdapter experts = results(list);
        int seed = -1;
        for (int i = 0; i < experts.getCount(); i++)
            if ("林菁英".equals(((ExpertDetailBean) experts.getItem(i)).getName())) seed = i;
        assertTrue(seed >= 0);
        // ListView positions count headers. With one header and seed 0, the click goes to position
        // 1.
        list.performItemClick(null, seed + list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        // The detail intent must carry the id of the first expert that /app/expert/list returns.
        assertEquals(Flows.seedId(), detail.getStringExtra("expert_id"));

        search.findViewById(R.id.rb_party).performClick();
        assertTrue(Flows.waitFor(() -> results(list) instanceof SearchPartyAdapter));

        // back to experts and on to parties before the experts' reply: after each reply the list shows parties
        List<ListAdapter> shown = new ArrayList<>();
        // Only URLs containing "/search/" are recorded, so other requests the screen makes leave
        // shown unchanged.
        RequestQueue.RequestFinishedListener<Object> replied = r -> { if (r.getUrl().contains("/search/")) shown.add(results(list)); };
        RequestQueue queue = HttpUtils_2.getInstance(search).getRequestQueue();
        queue.addRequestFinishedListener(replied);
        // Experts and then parties are tapped before any reply. Both snapshots must hold a
        // SearchPartyAdapter, so the experts reply, whenever it lands, must not replace the
        // parties list.
        search.findViewById(R.id.rb_expert).performClick();
        search.findViewById(R.id.rb_party).performClick();
        assertTrue(Flows.waitFor(() -> shown.size() == 2));
        // Removing the listener keeps the pull-down requests below out of shown.
        queue.removeRequestFinishedListener(replied);
        for (ListAdapter a : shown) assertTrue(a instanceof SearchPartyAdapter);

        // without a network a pull-down fails, and the list leaves its refreshing state (parties, then experts)
        PullToRefreshListView pull = search.findViewById(R.id.lv_search_result);
        // A null active network makes the screen see no connection.
        shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int tab : new int[]{R.id.rb_party, R.id.rb_expert}) {
            search.findViewById(tab).performClick();
            pull.setRefreshing(); // what a pull does, before it calls its listener
            // The listener is called by hand, right after setRefreshing. isRefreshing must already
            // be false, so the no-network path ends the refresh before returning.
            search.onPullDownToRefresh(pull);
            assertFalse(pull.isRefreshing());
        }
    }
}
