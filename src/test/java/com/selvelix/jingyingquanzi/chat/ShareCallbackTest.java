/*
 * Opens the profile of the seeded account, opens its share panel, and taps the share-to-friends
 * button. The screen that tap starts is then built; it must finish at once, and the profile's
 * share panel must close.
 */
package com.selvelix.jingyingquanzi.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.support.StubBackend;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 34: sharing an expert to WeChat returns through the share callback screen, which completes the share. */
@RunWith(RobolectricTestRunner.class)
public class ShareCallbackTest {

    @Test
    public void wechatShareCompletesThroughTheCallbackScreen() throws Exception {
        // Signs the seeded account in directly against the stub server, sending the password as
        // its MD5, only to learn the account's _id.
        String expertId = new JSONObject(StubBackend.post("/app/user/signIn", new JSONObject().put("phone", "13800000000")
                .put("password", Utils.getMD5("123456")).toString())).getJSONObject("result").getString("_id");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExpertDetailActivity.actionStart(host, expertId);
        ExpertDetailActivity detail = Robolectric.buildActivity(ExpertDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View share = detail.findViewById(R.id.fl_share);
        // The share tap is repeated on each poll, because the panel opens only once the profile
        // has loaded.
        assertTrue("share panel opens once the profile is loaded", StubBackend.waitFor(() -> {
            detail.findViewById(R.id.tv_share).performClick();
            return share.getVisibility() == View.VISIBLE;
        }, 30_000));

        detail.findViewById(R.id.iv_wechat_friends).performClick();
        // Here the share tap itself starts the callback screen, so the intent can be built
        // directly.
        Intent wechatReturn = shadowOf(detail).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechatReturn.getComponent().getClassName());
        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class, wechatReturn).setup().get();

        // Building the callback screen both finishes it and closes the panel on the profile
        // screen.
        assertTrue(callback.isFinishing());
        assertEquals("the share went through: the panel closes", View.GONE, share.getVisibility());
    }
}
