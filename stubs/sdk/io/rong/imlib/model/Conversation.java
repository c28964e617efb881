// Stand-in for the Rong IM SDK (io.rong.imlib.model.Conversation): one chat (private or group) as the chat list shows it.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP
    }

    private final String targetId;
    private final String conversationTitle;
    private final int unreadMessageCount;
    private final MessageContent latestMessage;

    public Conversation(String targetId, String conversationTitle, int unreadMessageCount, MessageContent latestMessage) {
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
        this.unreadMessageCount = unreadMessageCount;
        this.latestMessage = latestMessage;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * Only PRIVATE and GROUP here; the Rong SDK's ConversationType also has SYSTEM and others.
     */
    public String getConversationTitle() {
        return conversationTitle;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public MessageContent getLatestMessage() {
        return latestMessage;
    }
}
