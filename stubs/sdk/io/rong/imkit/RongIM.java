// Stand-in for the Rong IM kit (io.rong.imkit.RongIM): the app's entry to the stand-in chat client, and
// the starts of the stand-in chat screen (ConversationActivity) for private and group chats.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIM {
    private static RongIM instance;
    private final RongIMClient rongIMClient = new RongIMClient();

    public static RongIM getInstance() {
        if (instance == null) {
            instance = new RongIM();
        }
        return instance;
    }

    /** A fresh start: ends any connection and forgets the messages held. */
    public static void init(Context context) {
        getInstance().rongIMClient.clear();
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        getInstance().rongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        getInstance().rongIMClient.connect(token, callback);
    }

    public RongIMClient getRongIMClient() {
        return rongIMClient;
    }

    public void disconnect() {
        rongIMClient.disconnect();
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(ConversationActivity.EXTRA_TYPE, type.name());
        intent.putExtra(ConversationActivity.EXTRA_TARGET_ID, targetId);
        intent.putExtra(ConversationActivity.EXTRA_TITLE, title);
        context.startActivity(intent);
    }
}
