// Stand-in for the Rong IM SDK (io.rong.message.TextMessage): a text body with an optional extra string.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
    private String content;
    private String extra;

    public static TextMessage obtain(String content) {
        TextMessage textMessage = new TextMessage();
        textMessage.content = content;
        return textMessage;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
