// Stand-in for the Rong IM SDK (io.rong.message.InformationNotificationMessage): a grey tip shown in a conversation.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class InformationNotificationMessage extends MessageContent {
    private String message;

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage notificationMessage = new InformationNotificationMessage();
        notificationMessage.message = message;
        return notificationMessage;
    }

    public String getMessage() {
        return message;
    }
}
