/*
 * Tests that notices the server queues for a member arrive through the chat connection and are
 * posted as system notifications, which are read back through Robolectric's notification-manager
 * shadow. The first test triggers a notice through an app endpoint while the member is signed in,
 * then fires the notification's intent to see which screen it opens. The second queues a notice
 * through a test endpoint before sign-in and checks that a notice with no usable data shows only
 * its text.
 */
package com.selvelix.jingyingquanzi.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Job 32: notices the server queues reach the app's listener and become notifications. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private ShadowNotificationManager notifications() {
        // Looks the shadow up again on every call, so each poll sees the notifications posted so
        // far.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void noticeWhileSignedInOpensTheScreenItNames() throws Exception {
        String phone = StubBackend.newPhone();
        ChatFlow.signUp(phone);
        // Unlike the chat-list test, the member signs in before applying, so the notice reaches a
        // chat that is already connected.
        ChatFlow.signIn(phone);
        Members.postAs(phone, "/app/user/applyExpert", "{}"); // approved at once: the server queues a notice

        // Each poll advances the main looper by one second, so the chat's timed fetch scheduled on
        // it gets to run. This lasts until a notification appears, or 30 seconds pass.
        assertTrue(StubBackend.waitFor(() -> { // the chat fetches again every few seconds
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return notifications().size() == 1;
        }, 30_000));
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("恭喜您通过审核，成为菁英", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Besides the notification, the stored login's status has changed to "expert".
        assertEquals("expert", GlobalValue.getInstance().getLoginBean().getStatus());

        // Clears the record of started activities, so the next one read is the one the
        // notification's intent starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExpertDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The screen opens on the member's own profile, and it is told that it came from a
        // notification.
        assertEquals(GlobalValue.getInstance().getLoginBean().get_id(), opened.getStringExtra("expert_id"));
        assertTrue(opened.getBooleanExtra("isNotification", false));
    }

    @Test
    public void noticeWithoutDataShowsItsTextAndOpensNothing() throws Exception {
        String phone = StubBackend.newPhone();
        ChatFlow.signUp(phone);
        // The extra is a JSON string with a type but no further data. The endpoint's reply must
        // report no error before the test goes on.
        JSONObject queued = new JSONObject(StubBackend.post("/test/notice", new JSONObject().put("phone", phone)
                .put("content", "系统将于今晚维护").put("extra", "{\"type\":\"applyExpert\"}").toString()));
        assertEquals(false, queued.getBoolean("error"));
        ChatFlow.signIn(phone); // the chat fetches the queued notice as it connects

        assertTrue(StubBackend.waitFor(() -> notifications().size() == 1, 30_000));
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("系统将于今晚维护", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // No content intent is set, so tapping this notification opens nothing.
        assertNull(notification.contentIntent);
    }
}
