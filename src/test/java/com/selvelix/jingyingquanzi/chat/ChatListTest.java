/*
 * Chat-list tests. Each one registers members on the stub server, makes the server send a message,
 * and signs in through ChatFlow so the chat client connects. It then waits on the RongIM client
 * until the message has arrived, and only after that builds ChatListActivity. The list screen's
 * pager holds friends at page 0 and groups at page 1. Each page's list is found through the
 * fragment tag FragmentPagerAdapter gives it, "android:switcher:<pager id>:<position>". opened()
 * taps a row and builds the chat screen from the intent that the tap started, so that it can read
 * that screen's title.
 */
package com.selvelix.jingyingquanzi.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ChatListActivity;
import com.selvelix.jingyingquanzi.support.Members;
import com.selvelix.jingyingquanzi.support.StubBackend;

import io.rong.imkit.ConversationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 31: the chat list shows an unread mark for a new message, lists the chat, and opening it reads it; chats are named. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void unreadChatIsMarkedListedAndReadWhenOpened() throws Exception {
        // The notice is queued before sign-in, so it is waiting when the chat connects. The wait
        // ends once the private unread count is exactly 1, or after 30 seconds.
        String phone = StubBackend.newPhone();
        ChatFlow.signUp(phone);
        Members.postAs(phone, "/app/user/applyExpert", "{}"); // the server queues a notice
        ChatFlow.signIn(phone);
        assertTrue(StubBackend.waitFor(() ->
                RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.PRIVATE) == 1, 30_000));

        ActivityController<ChatListActivity> controller = Robolectric.buildActivity(ChatListActivity.class).setup();
        ChatListActivity chatList = controller.get();
        // The unread mark shows on the friends tab only, because the notice arrives in a private
        // chat, not a group.
        assertEquals(View.VISIBLE, chatList.findViewById(R.id.v_friends_label).getVisibility());
        assertEquals(View.GONE, chatList.findViewById(R.id.v_groups_label).getVisibility());

        ViewPager pager = (ViewPager) chatList.findViewById(R.id.vp_chat_list);
        // The pager's own fragment tag for page 0, built from the pager id and position.
        ListView friends = (ListView) chatList.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_chat_list + ":0").getView().findViewById(R.id.lv_chat);
        assertEquals(1, friends.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a fresh row for position 0.
        View row = friends.getAdapter().getView(0, null, friends);
        assertEquals("恭喜您通过审核，成为菁英", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // A tap on the groups tab moves the pager to page 1 and tints that tab with key0. The tap
        // back to friends returns to the page the row belongs to.
        chatList.findViewById(R.id.ll_groups_list).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(chatList.getResources().getColor(R.color.key0), ((TextView) chatList.findViewById(R.id.tv_groups)).getCurrentTextColor());
        chatList.findViewById(R.id.ll_friends_list).performClick();

        assertEquals("对话：admin", opened(chatList, friends, row)); // the server names no staff account

        // Pausing and resuming makes the screen refresh. Having opened the chat through opened(),
        // the friends mark is now gone.
        controller.pause().resume();
        assertEquals(View.GONE, chatList.findViewById(R.id.v_friends_label).getVisibility());
    }

    @Test
    public void partyChatIsNamedByItsTitle() throws Exception {
        // Order matters here. The host becomes an expert, then adds the party. The member applies,
        // the host accepts, and the order number in the reply is marked paid, which makes the
        // server post into the party's group chat.
        String host = StubBackend.newPhone(), phone = StubBackend.newPhone();
        ChatFlow.signUp(host);
        Members.postAs(host, "/app/user/applyExpert", "{}");
        String party = Members.postAs(host, "/app/party/add", "{\"title\":\"周末读书会\",\"time\":\"2099-01-01T00:00:00.000Z\"}").getString("_id");
        ChatFlow.signUp(phone);
        String apply = Members.postAs(phone, "/app/partyApply/add", "{\"partyId\":\"" + party + "\"}").getString("_id");
        StubBackend.markPaid(Members.postAs(host, "/app/partyApply/accept", "{\"id\":\"" + apply + "\"}")
                .getJSONObject("orderInfo").getString("orderNumber")); // the server says "…加入了群聊" in the party's chat
        ChatFlow.signIn(phone);
        // Waits until some group chat's title differs from the party id. The result isn't
        // asserted, so a timeout shows up as failures in the checks below.
        StubBackend.waitFor(() -> RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.GROUP)
                .stream().anyMatch(c -> !c.getConversationTitle().equals(party)), 30_000);

        ChatListActivity chatList = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        chatList.findViewById(R.id.ll_groups_list).performClick();
        ListView groups = (ListView) chatList.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_chat_list + ":1").getView().findViewById(R.id.lv_chat);
        View row = groups.getAdapter().getView(0, null, groups);
        assertEquals("周末读书会", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("群聊：周末读书会", opened(chatList, groups, row));
    }

    /** Taps the chat's row; returns how the chat screen that opens names it. */
    private static String opened(ChatListActivity chatList, ListView list, View row) {
        // Position 0 with id 0 is the single row built above. The click records the chat screen as
        // the next started activity.
        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(chatList).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        // The title is read from the first child of the content view, so this depends on the chat
        // screen putting its title view there first.
        return ((TextView) ((ViewGroup) conversation.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
