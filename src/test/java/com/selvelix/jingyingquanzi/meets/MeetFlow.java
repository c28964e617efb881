package com.selvelix.jingyingquanzi.meets;

import static com.selvelix.jingyingquanzi.support.Members.postAs;
import static com.selvelix.jingyingquanzi.support.Screens.loaded;
import static com.selvelix.jingyingquanzi.support.Screens.next;
import static com.selvelix.jingyingquanzi.support.Screens.signIn;
import static com.selvelix.jingyingquanzi.support.Toasts.toasts;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ConfirmMeetActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.activity.MeetListActivity;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.json.JSONObject;

/** Steps the meet tests add to support/: members and meets made on the server, the meet lists and screens. */
final class MeetFlow {
    static final String PW = "123456";

    private MeetFlow() {
    }

    /** A new member signed up on the server (outside the app); returns its phone. */
    static String member() {
        String phone = StubBackend.newPhone();
        Members.signUp(phone, name(phone), PW);
        return phone;
    }

    static String name(String phone) {
        return "会员" + phone.substring(7);
    }

    /** A meet the requester asked of the target, on the server; with accepted, the target accepted it. */
    static String meet(String requester, String target, boolean accepted) throws Exception {
        String meetId = postAs(requester, "/app/meet/add", new JSONObject().put("targetUserId", Members.id(target))
                .put("description", "想请教产品问题").put("meetTime", "周六下午").put("meetPlace", "国贸咖啡馆").toString()).getString("_id");
        if (accepted) postAs(target, "/app/meet/accept", "{\"id\":\"" + meetId + "\"}");
        return meetId;
    }

    static JSONObject detail(String phone, String meetId) {
        return postAs(phone, "/app/meet/detail", "{\"id\":\"" + meetId + "\"}");
    }

    /** Main screen → my meets, on tab 0 (我邀约) or 1 (被邀约); returns the list screen. */
    static MeetListActivity myMeets(MainActivity main, int tab) {
        main.findViewById(R.id.tv_my_meet).performClick();
        MeetListActivity list = next(main, MeetListActivity.class);
        list.findViewById(tab == 0 ? R.id.rb_my_meet : R.id.rb_be_meet).performClick();
        StubBackend.waitFor(() -> false, 200);
        return list;
    }

    /** The list page's view once its first reply has come (the cover is gone). */
    static View page(MeetListActivity list, int tab) {
        Fragment f = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_meet + ":" + tab);
        assertNotNull(f);
        assertTrue("list loaded " + toasts(), StubBackend.waitFor(() -> f.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE));
        return f.getView();
    }

    static ListView rows(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.lv_meet_list)).getRefreshableView();
    }

    /** Signs in, opens my meets on the tab and taps the first row; returns the loaded meet detail. */
    static ConfirmMeetActivity openMeet(String phone, int tab) {
        MeetListActivity list = myMeets(signIn(phone), tab);
        ListView lv = rows(page(list, tab));
        lv.performItemClick(null, 1, 0); // row 0 sits under the pull-to-refresh header
        return loaded(next(list, ConfirmMeetActivity.class));
    }

    /** The text of a list row's view (position counts the header). */
    static String row(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }
}
