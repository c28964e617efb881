package com.selvelix.jingyingquanzi.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: the expert profile, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class ExpertProfileTest {

    @Before
    public void setUp() {
        StubBackend.start();
        GlobalValue.getInstance().setLoginBean(new LoginBean());
    }

    private static String text(ExpertDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void memberFollowsAndUnfollowsTheExpert() throws Exception {
        MainActivity main = Flows.signIn(Flows.newMember("关注者"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_menu).getVisibility());

        ExpertDetailActivity a = Flows.profile(Flows.seedId());
        assertEquals("—— 林菁英", text(a, R.id.tv_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_go_for_meet).getVisibility());
        assertEquals("关注", text(a, R.id.tv_is_follow));
        int followers = Integer.parseInt(text(a, R.id.tv_follow_num));

        a.findViewById(R.id.tv_is_follow).performClick();
        assertTrue(Flows.waitFor(() -> "已关注".equals(text(a, R.id.tv_is_follow))));
        assertEquals(String.valueOf(followers + 1), text(a, R.id.tv_follow_num));

        // the server keeps it: a fresh profile shows it followed, and unfollowing takes it back
        ExpertDetailActivity again = Flows.profile(Flows.seedId());
        assertEquals("已关注", text(again, R.id.tv_is_follow));
        again.findViewById(R.id.tv_is_follow).performClick();
        assertTrue(Flows.waitFor(() -> "关注".equals(text(again, R.id.tv_is_follow))));
        assertEquals(String.valueOf(followers), text(again, R.id.tv_follow_num));
    }

    @Test
    public void guestCannotFollow() throws Exception {
        ExpertDetailActivity a = Flows.profile(Flows.seedId());
        a.findViewById(R.id.tv_is_follow).performClick();
        assertEquals("请先登录哦", Flows.lastToast());
        assertEquals("关注", text(a, R.id.tv_is_follow));
    }
}
