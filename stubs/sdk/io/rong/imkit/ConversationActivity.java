// Stand-in for the Rong IM kit's chat screen: names the conversation it was opened for and marks it read.
// The kit's own chat screen is not rebuilt.
package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

public class ConversationActivity extends Activity {
    public static final String EXTRA_TYPE = "conversationType";
    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
        String targetId = getIntent().getStringExtra(EXTRA_TARGET_ID);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(type, targetId, title);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        textView.setText((type == Conversation.ConversationType.GROUP ? "群聊：" : "对话：") + title);
        setContentView(textView);
    }
}
