// Stand-in for the Rong IM SDK (io.rong.imlib.model.Message): one message held by the stand-in RongIMClient.
package io.rong.imlib.model;

public class Message {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private String senderUserId;
    private final MessageContent content;
    private final int messageId;

    /**
     * The Rong SDK has Message.obtain and more setters; this stub fixes every field here but the
     * sender.
     */
    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content, int messageId) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.messageId = messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public int getMessageId() {
        return messageId;
    }
}
