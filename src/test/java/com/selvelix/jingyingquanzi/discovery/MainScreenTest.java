/*
 * Drives the main screen as a guest, using Robolectric against the stub server. Each test starts
 * StubBackend and puts an empty LoginBean in the GlobalValue singleton. It then builds the launch
 * screen, taps its discover entry and follows on to MainActivity. The first test reads the list's
 * wrapped adapter to find the seeded expert's card, checks the end-of-page marker, and checks the
 * intent that a click on the card starts. The second test seeds two parties and two paid meets,
 * then checks the page dots of each carousel row after one swipe.
 */
package com.selvelix.jingyingquanzi.discovery;

import static com.selvelix.jingyingquanzi.support.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.activity.LaunchScreenActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.model.MainExpert;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Job 13: a guest browses the main screen from the launch screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // The stub server must be up before any screen is built, since the screens' requests and
        // the waits below depend on its replies.
        StubBackend.start();
        // An empty LoginBean is what the guest-menu checks below rely on: the guest menu shows and
        // the user menu is gone.
        GlobalValue.getInstance().setLoginBean(new LoginBean());
    }

    @Test
    public void guestBrowsesExpertsAndOpensOne() throws Exception {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.ll_discover_launch).performClick();
        MainActivity main = next(launch, MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_guest_menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_user_menu).getVisibility());
        // The PullToRefreshListView wraps the real ListView, and the adapter is set on
        // getRefreshableView's list.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
        // The adapter is null-checked before its count, because it may not be set yet.
        // Flows.waitFor gives the reply up to 30 seconds.
        assertTrue(Flows.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));

        // the seeded expert's card; a short page ends with the "no more" row
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // seed stays -1 if no card has the seeded name, which fails the check below. experts
        // counts only MainExpert items, because the wrapped adapter also holds other rows, such as
        // the banner and the "isNoMore" string.
        int seed = -1, experts = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MainExpert) {
                experts++;
                if ("林菁英".equals(((MainExpert) adapter.getItem(i)).getName())) seed = i;
            }
        }
        assertTrue(seed > 0); // after the banner
        // A page is taken to be 10 experts. With 3 experts, 3 < 10 is true, so the last item must
        // be "isNoMore". With exactly 10, the last item must be something else.
        assertEquals(experts < 10, "isNoMore".equals(adapter.getItem(adapter.getCount() - 1)));

        // getView with a null convertView builds a fresh card for the seeded position. Its fl_main
        // frame carries the click that opens the detail.
        View card = adapter.getView(seed, null, list);
        card.findViewById(R.id.fl_main).performClick();
        // The started intent is only recorded, not run. So the test checks its target class and
        // that its expert_id extra equals the clicked item's _id.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((MainExpert) adapter.getItem(seed)).get_id(), detail.getStringExtra("expert_id"));
    }

    /** The current meets and parties rows, each built again, light their own dot for the page swiped to. */
    @Test
    public void carouselRowBuiltAgainLightsItsOwnDots() throws Exception {
        // The host applies to be an expert before any parties or meets are made with it.
        String host = Members.newMember("聚会主人", "123456");
        Members.postAs(host, "/app/user/applyExpert", "{}");
        // The party time is 30 × 3,600,000 ms, or 30 hours, ahead. It is formatted as yyyy-MM-dd
        // HH:mm and then passed through Utils.formatTime.
        String time = Utils.formatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 30 * 3600_000L)));
        // Two rounds give two parties and two meets, so each carousel has a second page and a
        // second dot.
        for (int i = 0; i < 2; i++) {
            Members.postAs(host, "/app/party/add", new JSONObject().put("title", "聚会" + i).put("time", time).put("city", "广州市").toString());
            String guest = Members.newMember("约见会员", "123456");
            String meet = Members.postAs(guest, "/app/meet/add", "{\"targetUserId\":\"" + Members.id(host) + "\"}").getString("_id");
            Members.postAs(host, "/app/meet/accept", "{\"id\":\"" + meet + "\"}");
            // Each round uses a fresh guest: the guest asks for the meet, the host accepts, and
            // the order number read from the meet detail is marked paid directly on the stub
            // server.
            StubBackend.markPaid(Members.postAs(guest, "/app/meet/detail", "{\"id\":\"" + meet + "\"}").getJSONObject("orderInfo").getString("orderNumber"));
        }
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.ll_discover_launch).performClick();
        MainActivity main = next(launch, MainActivity.class);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
        assertTrue(Flows.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));

        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int carousels = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Carousel rows are the ones whose item is an ArrayList; all other rows are skipped.
            if (!(adapter.getItem(i) instanceof ArrayList)) continue;
            // The first build is thrown away, so the row checked below is one built again, as the
            // test's name requires.
            adapter.getView(i, null, list);
            ViewGroup row = (ViewGroup) adapter.getView(i, null, list);
            ViewPager pager = (ViewPager) row.getChildAt(0);
            // One step past the current page should light the second dot, index 1, in the row's ll
            // container.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            View dot = ((ViewGroup) row.findViewById(R.id.ll)).getChildAt(1);
            // The dot's colour is read from its mBGColor field by reflection, and it must equal
            // R.color.key1.
            assertEquals(main.getResources().getColor(R.color.key1), (int) ReflectionHelpers.getField(dot, "mBGColor"));
            carousels++;
        }
        // Exactly two carousel rows are expected: current meets and current parties.
        assertEquals(2, carousels);
    }
}
