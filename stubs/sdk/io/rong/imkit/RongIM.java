// Stand-in for the Rong IM kit (io.rong.imkit.RongIM): the app's entry to the stand-in chat client, and
// the starts of the stand-in chat screen (ConversationActivity) for private and group chats, and the app's
// user and group info providers, which name the conversations.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static RongIM instance;
    private final RongIMClient rongIMClient = new RongIMClient();
    private UserInfoProvider userInfoProvider;
    private GroupInfoProvider groupInfoProvider;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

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

    // The stand-in always keeps what a provider gives (isCache... is not read).
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        getInstance().userInfoProvider = provider;
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        getInstance().groupInfoProvider = provider;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        rongIMClient.setName(Conversation.ConversationType.PRIVATE, userInfo.getUserId(), userInfo.getName());
    }

    public void refreshGroupInfoCache(Group group) {
        rongIMClient.setName(Conversation.ConversationType.GROUP, group.getId(), group.getName());
    }

    /** Asks the provider to name a conversation: its answer now, or later through refresh...Cache. */
    public void askName(Conversation.ConversationType type, String targetId) {
        if (type == Conversation.ConversationType.GROUP && groupInfoProvider != null) {
            Group group = groupInfoProvider.getGroupInfo(targetId);
            if (group != null) refreshGroupInfoCache(group);
        } else if (type == Conversation.ConversationType.PRIVATE && userInfoProvider != null) {
            UserInfo userInfo = userInfoProvider.getUserInfo(targetId);
            if (userInfo != null) refreshUserInfoCache(userInfo);
        }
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
