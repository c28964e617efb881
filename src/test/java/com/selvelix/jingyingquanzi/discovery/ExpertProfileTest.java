/*
 * Tests follow, unfollow and meet on the expert profile, as a signed-in member and as a guest.
 * Follower counts are read from the screen, not fixed, and each change is checked both on the same
 * screen and on a freshly loaded one, so the server is shown to keep it. The guest test also
 * builds a profile screen whose data arrives before it is first drawn, and checks that scrolling
 * still colours the title bar.
 */
package com.selvelix.jingyingquanzi.discovery;

import static com.selvelix.jingyingquanzi.support.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.EditInviteActivity;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.activity.MainActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.LoginBean;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.Screens;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.support.Toasts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 15: the expert profile, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class ExpertProfileTest {

    @Before
    public void setUp() {
        // Each test starts the stub server and a blank, signed-out login bean.
        StubBackend.start();
        GlobalValue.getInstance().setLoginBean(new LoginBean());
    }

    @Test
    public void memberFollowsAndUnfollowsTheExpert() throws Exception {
        MainActivity main = Screens.signIn(Members.newMember("关注者", "123456"));
        // Signing in shows the user menu on the main screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_user_menu).getVisibility());

        ExpertDetailActivity a = Flows.profile(Flows.seedId());
        assertEquals("—— 林菁英", text(a, R.id.tv_name));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_go_for_meet).getVisibility());
        assertEquals("关注", text(a, R.id.tv_is_follow));
        // The starting count is read from the screen, so the +1 and −1 checks hold whatever count
        // the seed expert has.
        int followers = Integer.parseInt(text(a, R.id.tv_follow_num));

        a.findViewById(R.id.tv_is_follow).performClick();
        // Following is shown as the label change, and the count goes up by one, e.g. 3 to 4.
        assertTrue(Flows.waitFor(() -> "已关注".equals(text(a, R.id.tv_is_follow))));
        assertEquals(String.valueOf(followers + 1), text(a, R.id.tv_follow_num));

        // the server keeps it: a fresh profile shows it followed, and unfollowing takes it back
        ExpertDetailActivity again = Flows.profile(Flows.seedId());
        // A new profile screen, fetched fresh from the server, shows the follow made above.
        assertEquals("已关注", text(again, R.id.tv_is_follow));
        again.findViewById(R.id.tv_is_follow).performClick();
        assertTrue(Flows.waitFor(() -> "关注".equals(text(again, R.id.tv_is_follow))));
        assertEquals(String.valueOf(followers), text(again, R.id.tv_follow_num));

        // a refresh broadcast drops the profile until it is fetched again: meet waits for it
        a.sendBroadcast(new Intent("com.pintu.ganjiang.finish.update.self.user.info"));
        // Idling the main looper delivers the refresh broadcast to the first profile screen.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ll_meet).performClick();
        // Meet is tapped on each poll, until one tap starts a screen once the profile is back.
        // Only peek is used inside the loop, so the started intent is still there to read
        // afterwards.
        assertTrue(Flows.waitFor(() -> {
            a.findViewById(R.id.ll_meet).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        }));
        assertEquals(EditInviteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestCannotFollow() throws Exception {
        // A guest's follow tap only shows a sign-in toast, and the label stays unchanged.
        ExpertDetailActivity a = Flows.profile(Flows.seedId());
        a.findViewById(R.id.tv_is_follow).performClick();
        assertEquals("请先登录哦", Toasts.lastToast());
        assertEquals("关注", text(a, R.id.tv_is_follow));

        // no large image, and the profile came before the screen was first drawn: scrolling still tints the title
        ActivityController<ExpertDetailActivity> late = Robolectric.buildActivity(ExpertDetailActivity.class,
                a.getIntent()).create().start().resume();
        // The second screen, built on the same intent, is created, started and resumed but not
        // made visible. The wait for its loading view to hide means the profile arrives before the
        // first draw. Only then is the screen made visible and scrolled 100 px.
        assertTrue(Flows.waitFor(() -> late.get().findViewById(R.id.fl_loading).getVisibility() == View.GONE));
        late.visible();
        shadowOf(Looper.getMainLooper()).idle();
        late.get().findViewById(R.id.sv).scrollTo(0, 100);
        // After the scroll, the title bar's background must be a plain colour of exactly this
        // value.
        assertEquals(0xff3d342f, ((ColorDrawable) late.get().findViewById(R.id.rl_title).getBackground()).getColor());
    }
}
