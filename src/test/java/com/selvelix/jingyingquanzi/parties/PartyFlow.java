package com.selvelix.jingyingquanzi.parties;

import static com.selvelix.jingyingquanzi.support.Members.postAs;
import static com.selvelix.jingyingquanzi.support.Screens.loaded;
import static com.selvelix.jingyingquanzi.support.Screens.next;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ConfirmPartyActivity;
import com.selvelix.jingyingquanzi.activity.PartyDetailActivity;
import com.selvelix.jingyingquanzi.fragment.PartyListFragment;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Steps the party tests add to support/: members and parties made on the server, the party page and lists. */
final class PartyFlow {

    /** A new member (an expert when asked), signed up outside the app; returns its phone. */
    static String member(boolean expert) {
        String phone = StubBackend.newPhone();
        Members.signUp(phone, "成员" + phone.substring(7), "123456");
        if (expert) postAs(phone, "/app/user/applyExpert", "{}");
        return phone;
    }

    /** The host's party starting in the given hours, made outside the app; returns its id. */
    static String party(String host, String title, double hoursAhead) throws Exception {
        return postAs(host, "/app/party/add", new JSONObject().put("title", title).put("description", "聊聊创业与产品")
                .put("price", 100).put("headCount", 5).put("address", "广州塔").put("city", "广州市")
                .put("coordinate", new JSONArray().put(113.3245).put(23.1064))
                .put("time", serverTime(System.currentTimeMillis() + (long) (hoursAhead * 3600_000L))).toString())
                .getString("_id");
    }

    static String serverTime(long ms) {
        return Utils.formatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms)));
    }

    /** The party page, opened as the app opens it. */
    static PartyDetailActivity detail(Activity from, String partyId) {
        PartyDetailActivity.actionStart(from, partyId);
        return loaded(next(from, PartyDetailActivity.class));
    }

    /** The host taps a participant's avatar (on the first row) on the party page. */
    static ConfirmPartyActivity open(PartyDetailActivity detail, int avatar) {
        ((ViewGroup) detail.findViewById(R.id.ll_participant_content)).getChildAt(0).findViewById(avatar).performClick();
        return loaded(next(detail, ConfirmPartyActivity.class));
    }

    /** A page of the list screen (PartyListFragment of that type). */
    static View page(FragmentActivity a, int type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PartyListFragment && f.getArguments().getInt("type") == type) return f.getView();
        throw new AssertionError("no page " + type);
    }

    static ListView list(FragmentActivity a, int type) {
        return ((PullToRefreshListView) page(a, type).findViewById(R.id.lv_party_list_fragment)).getRefreshableView();
    }
}
