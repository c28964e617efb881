/*
 * Checks the party page as seen by a signed-in non-host and by a guest. The member sees the values
 * that PartyFlow.party set and toggles follow, with the counter tracking it. The member also
 * shares through the panel, which closes after a share or after a tap beside the targets. The
 * guest, set up with an empty LoginBean, is told to sign in when trying to follow and cannot share
 * a party that failed review.
 */
package com.selvelix.jingyingquanzi.parties;

import static com.selvelix.jingyingquanzi.parties.PartyFlow.*;
import static com.selvelix.jingyingquanzi.support.Screens.*;
import static com.selvelix.jingyingquanzi.support.Toasts.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.PartyDetailActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 27: a member reads a party, follows and unfollows it and shares it; a guest may not follow. */
@RunWith(RobolectricTestRunner.class)
public class PartyDetailTest {

    @Test
    public void memberFollowsAndSharesParty() throws Exception {
        String host = PartyFlow.member(true);
        String id = PartyFlow.party(host, "周五投资人晚餐", 30);
        PartyDetailActivity detail = PartyFlow.detail(signIn(PartyFlow.member(false)), id);
        assertEquals("周五投资人晚餐", text(detail, R.id.tv_party_title));
        assertEquals("正在召集", text(detail, R.id.tv_party_status));
        // Five seats is the head count that PartyFlow.party sets, unchanged because nobody has
        // applied.
        assertEquals("5", text(detail, R.id.tv_remain_seat));
        assertEquals("100", text(detail, R.id.tv_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_join_party).getVisibility());

        // Each tap flips follow, and the counter moves from 0 to 1 and back.
        detail.findViewById(R.id.tv_is_follow).performClick();
        awaitText(detail, R.id.tv_is_follow, detail.getString(R.string.zzic_follow_ing));
        assertEquals("1", text(detail, R.id.tv_follow_num));
        detail.findViewById(R.id.tv_is_follow).performClick();
        awaitText(detail, R.id.tv_is_follow, detail.getString(R.string.zzic_follow_pre));
        assertEquals("0", text(detail, R.id.tv_follow_num));

        View panel = detail.findViewById(R.id.fl_share);
        detail.findViewById(R.id.tv_share).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A share to Weibo reports success and hides the panel.
        detail.findViewById(R.id.iv_sina_weibo).performClick();
        awaitToast("分享成功");
        assertEquals(View.GONE, panel.getVisibility());
        detail.findViewById(R.id.tv_share).performClick();
        panel.performClick(); // a tap beside the targets closes the panel
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void guestMayNotFollowAndRejectedPartyIsNotShared() throws Exception {
        String host = PartyFlow.member(true);
        // The time is two hours in the past, which leaves the party 未通过.
        String id = PartyFlow.party(host, "审核未通过的聚会", -2);
        // An empty LoginBean leaves nobody signed in.
        GlobalValue.getInstance().setLoginBean(new LoginBean());
        // Built directly with the partyId extra, since there is no signed-in MainActivity to start
        // it from.
        PartyDetailActivity detail = Robolectric.buildActivity(PartyDetailActivity.class,
                new Intent().putExtra("partyId", id)).setup().get();
        awaitText(detail, R.id.tv_party_status, "未通过");
        detail.findViewById(R.id.tv_is_follow).performClick();
        awaitToast("请先登录哦");
        detail.findViewById(R.id.tv_share).performClick();
        detail.findViewById(R.id.iv_wechat_friends).performClick();
        // The share is refused and the panel closes even though a target was tapped.
        awaitAndroidToast("未通过的聚会无法分享");
        assertEquals(View.GONE, detail.findViewById(R.id.fl_share).getVisibility());
    }
}
