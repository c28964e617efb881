/*
 * Lists parties or contacts in a ViewPager of PartyListFragment pages, chosen by the "isParty"
 * extra. Party mode builds two pages and a bottom bar whose action depends on whether the
 * logged-in user's status is "expert"; contact mode builds three pages. Tabs and pager follow each
 * other through onCheckedChanged and ViewPagerListener. Page 0 is refreshed when EditPartyActivity
 * returns OK and when the receiver registered in onCreate fires; the receiver is unregistered in
 * onDestroy. If launched with "isNotification", leaving by back opens MainActivity.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.PartyListFragment;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.ArrayList;

public class PartyAndFriendsListActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup rg_party;
    private RadioButton rb_add;
    private RadioButton rb_my_apply;
    private RadioButton rb_follow;
    private ViewPager vp_party_and_friend_list;
    private RelativeLayout rl_bottom;
    private LinearLayout ll_add_party;
    private TextView tv_apply_expert;
    private TextView tv_title;
    /**
     * Read with default true, so an intent without the extra opens the party view.
     */
    private boolean isParty;    //是否是派对，默认是，不是则是人脉
    /**
     * Index order equals tab order: 0 is rb_add, 1 rb_my_apply, 2 rb_follow. Index 0 exists in
     * both modes, which is why refreshes always target it.
     */
    private ArrayList<PartyListFragment> partyListFragments = new ArrayList<>();
    /**
     * Only read from the intent; actionStart never sets it, so it is false for launches made
     * through actionStart.
     */
    private boolean isNotification = false;//是否从通知启动的

    /**
     * 启动派对、人脉界面
     * @param context
     * @param isParty 是否是派对
     */
    public static void actionStart(Context context,boolean isParty){
        Intent intent = new Intent(context,PartyAndFriendsListActivity.class);
        intent.putExtra("isParty", isParty);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_party_and_friend_list);

        isNotification = getIntent().getBooleanExtra("isNotification",false);
        isParty = getIntent().getBooleanExtra("isParty", true);
        initViewAndData();
        // Registered after initViewAndData has filled the fragment list, so a broadcast can always
        // find page 0.
        registerReceiver();
    }
    @Override
    protected void initViewAndData() {
        findViewById(R.id.v_title_divider).setVisibility(View.GONE);
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(this, R.id.tv_title);

        rg_party = ViewUtils.findViewById(this, R.id.rg_party);
        rg_party.setOnCheckedChangeListener(this);
        rb_add = ViewUtils.findViewById(this, R.id.rb_add);
        rb_my_apply = ViewUtils.findViewById(this, R.id.rb_my_apply);
        rb_follow = ViewUtils.findViewById(this, R.id.rb_follow);
        vp_party_and_friend_list = ViewUtils.findViewById(this, R.id.vp_party_and_friend_list);
        // Keeps up to three pages on each side of the current one alive; with at most three pages,
        // none is torn down while swiping.
        vp_party_and_friend_list.setOffscreenPageLimit(3);
        rl_bottom = ViewUtils.findViewById(this, R.id.rl_bottom);
        rl_bottom.setOnClickListener(this);
        ll_add_party = ViewUtils.findViewById(this,R.id.ll_add_party);
        tv_apply_expert = ViewUtils.findViewById(this, R.id.tv_apply_expert);

        if (isParty){
            refreshPartyUi();
        }else {
            refreshFriendUi();
        }
    }

    /**
     * 人脉
     */
    private void refreshFriendUi() {
        tv_title.setText("人脉");
        rb_add.setText("已结识");
        rb_my_apply.setText("二度人脉");
        rb_follow.setText("菁英通讯录");

        partyListFragments.add(PartyListFragment.newInstance(PartyListFragment.FRIENDS));
        partyListFragments.add(PartyListFragment.newInstance(PartyListFragment.SECOND_RELATION));
        // Three pages matching the three tab labels above, in the same order.
        partyListFragments.add(PartyListFragment.newInstance(PartyListFragment.EXPERT_CONTACT));
        vp_party_and_friend_list.setAdapter(new PartyAdapter(getSupportFragmentManager(),partyListFragments));
        // The listener is added in each mode's setup, right after that mode's adapter is set.
        vp_party_and_friend_list.addOnPageChangeListener(new ViewPagerListener());
    }

    /**
     * 派对
     */
    private void refreshPartyUi() {
        tv_title.setText("聚会");
        rb_add.setText("发起");
        rb_my_apply.setText("参与");
        // Hidden in party mode, leaving two visible tabs for the two pages.
        rb_follow.setVisibility(View.GONE);
        
        partyListFragments.add(PartyListFragment.newInstance(PartyListFragment.ADD));
        partyListFragments.add(PartyListFragment.newInstance(PartyListFragment.APPLY));
        vp_party_and_friend_list.setAdapter(new PartyAdapter(getSupportFragmentManager(),partyListFragments));
        vp_party_and_friend_list.addOnPageChangeListener(new ViewPagerListener());

        //派对列表显示底部栏
            rl_bottom.setVisibility(View.VISIBLE);
            //如果是导师显示发起按钮，如果是学员，显示申请成为导师
            if ("expert".equals(GlobalValue.getInstance().getLoginBean().getStatus())){
                ll_add_party.setVisibility(View.VISIBLE);
            }else{
                tv_apply_expert.setVisibility(View.VISIBLE);
            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                // From a notification there may be no screen underneath, so MainActivity is opened
                // before finishing; otherwise the activity just closes.
                if (isNotification){
                    MainActivity.actionStart(this);
                    finish();
                }else {
                    finish();
                }
                break;
            case R.id.rl_bottom:
                // Same status test as in refreshPartyUi, so the action matches the label the user
                // saw.
                if ("expert".equals(GlobalValue.getInstance().getLoginBean().getStatus())){
                    // Request code 0 is the value onActivityResult checks before refreshing page
                    // 0.
                    EditPartyActivity.actionStartForResult(this, 0);
                }else{//如果不是导师，编辑导师简介
                    EditExpertInfoActivity.actionStart(this);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // rb_follow maps to page 2, which only the contact mode builds.
        switch (checkedId){
            case R.id.rb_add:
                vp_party_and_friend_list.setCurrentItem(0);
                break;
            case R.id.rb_my_apply:
                vp_party_and_friend_list.setCurrentItem(1);
                break;
            case R.id.rb_follow:
                vp_party_and_friend_list.setCurrentItem(2);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //结果码为1，刷新第一个页面列表
        if (requestCode == 0 && resultCode == EditPartyActivity.RESULT_OK){
            partyListFragments.get(0).refresh();
        }
    }
    /**
     * 收到添加约见的广播之后，刷新第一个页面列表
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores the intent's contents and always reloads the first page.
            partyListFragments.get(0).refresh();
        }
    };
    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Only broadcasts with exactly this action string reach the receiver.
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.add.meet");
        registerReceiver(broadcastReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the receiver cannot run against a destroyed
        // activity; it pairs with the single registration in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key on a notification launch redirects to MainActivity; other keys and
        // normal launches fall through to default handling.
        if (isNotification && keyCode == KeyEvent.KEYCODE_BACK){
            MainActivity.actionStart(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * ViewPager的适配器
     */
    public class PartyAdapter extends FragmentPagerAdapter {
        ArrayList<PartyListFragment> fragmentList;
        public PartyAdapter(FragmentManager fm, ArrayList<PartyListFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }
        @Override
        public Fragment getItem(int position) {
            // Hands back the instance already stored in the activity's list, so refresh calls on
            // that list reach the page the user sees.
            return fragmentList.get(position);
        }
        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
    /**
     * 列表界面ViewPager的切换监听
     */
    public class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions outside 0 to 2 leave the tabs unchanged.
            switch (position){
                case 0:
                    rg_party.check(R.id.rb_add);
                    break;
                case 1:
                    rg_party.check(R.id.rb_my_apply);
                    break;
                case 2:
                    rg_party.check(R.id.rb_follow);
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
