package com.selvelix.jingyingquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.fragment.ChatFriendsFragment;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

/**
 * 聊天列表页
 */
public class ChatListActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView tv_title;
    private View v_friends_label;
    private View v_groups_label;
    private TextView tv_friends;
    private TextView tv_groups;
    private ViewPager vp_chat_list;
    private ArrayList<ChatFriendsFragment> chatFriendsFragments = new ArrayList<ChatFriendsFragment>();
    private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNewMsg();
        }
    };

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ChatListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        initViewAndData();
        registerReceiver();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.v_title_divider).setVisibility(View.GONE);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(ChatListActivity.this, R.id.tv_title);
        tv_title.setText("菁 英 · 对 话");
        findViewById(R.id.ll_friends_list).setOnClickListener(this);
        findViewById(R.id.ll_groups_list).setOnClickListener(this);
        tv_friends = ViewUtils.findViewById(ChatListActivity.this, R.id.tv_friends);
        tv_friends.setTextColor(getResources().getColor(R.color.key0));
        tv_groups = ViewUtils.findViewById(ChatListActivity.this, R.id.tv_groups);
        v_friends_label = ViewUtils.findViewById(ChatListActivity.this, R.id.v_friends_label);
        v_groups_label = ViewUtils.findViewById(ChatListActivity.this, R.id.v_groups_label);
        vp_chat_list = ViewUtils.findViewById(ChatListActivity.this, R.id.vp_chat_list);
        chatFriendsFragments.add(ChatFriendsFragment.newInstance(false));
        chatFriendsFragments.add(ChatFriendsFragment.newInstance(true));
        vp_chat_list.setAdapter(new ChatAdapter(getSupportFragmentManager(), chatFriendsFragments));
        vp_chat_list.addOnPageChangeListener(new ChatViewPagerListener());
        vp_chat_list.setCurrentItem(0);
    }

    private void setNewMsg() {
        if (RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.GROUP) > 0) {
            v_groups_label.setVisibility(View.VISIBLE);
        } else {
            v_groups_label.setVisibility(View.GONE);
        }
        if (RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.PRIVATE) > 0) {
            v_friends_label.setVisibility(View.VISIBLE);
        } else {
            v_friends_label.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setNewMsg();
    }

    private void registerReceiver() {
        IntentFilter newMsgFilter = new IntentFilter(
                "com.pintu.ganjiang.finish.new.msg");
        registerReceiver(newMsgReceiver, newMsgFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(newMsgReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 盆友列表
            case R.id.ll_friends_list:
                vp_chat_list.setCurrentItem(0);
                break;
            // 盆会列表
            case R.id.ll_groups_list:
                vp_chat_list.setCurrentItem(1);
                break;
            // 返回
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void checkChatList(boolean isFriends) {
        if (isFriends) {
            // 盆友
            tv_friends.setTextColor(getResources().getColor(R.color.key0));
            tv_groups.setTextColor(getResources().getColor(R.color.gray));
        } else {
            // 聚会
            tv_friends.setTextColor(getResources().getColor(R.color.gray));
            tv_groups.setTextColor(getResources().getColor(R.color.key0));
        }
    }

    private class ChatViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                checkChatList(true);
            } else {
                checkChatList(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private class ChatAdapter extends FragmentPagerAdapter {
        private ArrayList<ChatFriendsFragment> chatFriendsFragments;

        public ChatAdapter(FragmentManager fm, ArrayList<ChatFriendsFragment> chatFriendsFragments) {
            super(fm);
            this.chatFriendsFragments = chatFriendsFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return chatFriendsFragments.get(position);
        }

        @Override
        public int getCount() {
            return chatFriendsFragments.size();
        }
    }
}
