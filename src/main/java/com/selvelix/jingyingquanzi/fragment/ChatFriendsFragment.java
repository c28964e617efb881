/*
 * Shows one page of the chat list: the RongIM conversations of one type, private or group as
 * chosen by the isGroup argument, and opens the matching chat on tap. The list is reloaded from
 * RongIM each time the page resumes, so returning from a chat shows fresh unread counts and last
 * messages. The inner adapter reads the fragment's conversations field directly, so a reload only
 * needs to replace that field and notify.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseFragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表的一页：盆友（单聊）或聚会（群聊）的对话，点开进入聊天
 */
public class ChatFriendsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private TextView tv_no_chat;
    /**
     * Replaced whole in onResume; it starts empty so the adapter has a count before the first
     * load.
     */
    private List<Conversation> conversations = new ArrayList<>();
    /**
     * Created with the fragment, so it exists before onCreateView attaches it to the list.
     */
    private ConversationAdapter conversationAdapter = new ConversationAdapter();

    public static ChatFriendsFragment newInstance(boolean isGroup) {
        ChatFriendsFragment chatFriendsFragment = new ChatFriendsFragment();
        Bundle bundle = new Bundle();
        // Kept in the arguments so that getType still works when the system recreates the
        // fragment.
        bundle.putBoolean("isGroup", isGroup);
        chatFriendsFragment.setArguments(bundle);
        return chatFriendsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_friends, container, false);
        tv_no_chat = (TextView) view.findViewById(R.id.tv_no_chat);
        ListView lv_chat = (ListView) view.findViewById(R.id.lv_chat);
        lv_chat.setAdapter(conversationAdapter);
        lv_chat.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches this page's conversation type from the RongIM client.
        conversations = RongIM.getInstance().getRongIMClient().getConversationList(getType());
        conversationAdapter.notifyDataSetChanged();
        // The empty-state text shows only when there is no conversation of this type.
        tv_no_chat.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private Conversation.ConversationType getType() {
        // true maps to group chats and false to private chats.
        return getArguments().getBoolean("isGroup") ? Conversation.ConversationType.GROUP : Conversation.ConversationType.PRIVATE;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position matches the adapter's index because the adapter reads this same list.
        Conversation conversation = conversations.get(position);
        // Group conversations open as group chats and all others as private chats, each titled
        // with the conversation title.
        if (getType() == Conversation.ConversationType.GROUP) {
            RongIM.getInstance().startGroupChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
        } else {
            RongIM.getInstance().startPrivateChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
        }
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // No holder is kept; the views are looked up on every bind.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_conversation, parent, false);
            }
            Conversation conversation = conversations.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(conversation.getConversationTitle());
            // Only text and information-notification messages give a preview; any other message
            // type, or no message, leaves the preview blank.
            String content = "";
            if (conversation.getLatestMessage() instanceof TextMessage) {
                content = ((TextMessage) conversation.getLatestMessage()).getContent();
            } else if (conversation.getLatestMessage() instanceof InformationNotificationMessage) {
                content = ((InformationNotificationMessage) conversation.getLatestMessage()).getMessage();
            }
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(content);
            TextView tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
            tv_unread.setText(String.valueOf(conversation.getUnreadMessageCount()));
            // The count is always set but hidden at zero, so a recycled row does not keep an old
            // badge.
            tv_unread.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
