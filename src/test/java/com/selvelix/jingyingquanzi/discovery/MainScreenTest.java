package com.selvelix.jingyingquanzi.discovery;

import static com.selvelix.jingyingquanzi.support.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: a guest browses the main screen from the launch screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        StubBackend.start();
        GlobalValue.getInstance().setLoginBean(new LoginBean());
    }

    @Test
    public void guestBrowsesExpertsAndOpensOne() throws Exception {
        LaunchScreenActivity launch = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        launch.findViewById(R.id.ll_discover_launch).performClick();
        MainActivity main = next(launch, MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_guest_menu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_user_menu).getVisibility());
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_main)).getRefreshableView();
        assertTrue(Flows.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2));

        // the seeded expert's card; a short page ends with the "no more" row
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int seed = -1, experts = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MainExpert) {
                experts++;
                if ("林菁英".equals(((MainExpert) adapter.getItem(i)).getName())) seed = i;
            }
        }
        assertTrue(seed > 0); // after the banner
        assertEquals(experts < 10, "isNoMore".equals(adapter.getItem(adapter.getCount() - 1)));

        View card = adapter.getView(seed, null, list);
        card.findViewById(R.id.fl_main).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((MainExpert) adapter.getItem(seed)).get_id(), detail.getStringExtra("expert_id"));
    }
}
