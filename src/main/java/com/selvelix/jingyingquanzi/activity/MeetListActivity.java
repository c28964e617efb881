/*
 * Shows one or two MeetListFragment pages in a ViewPager, chosen by the "isMeet" extra that the
 * two static starters set. In meet mode there are two pages, invitations sent and invitations
 * received. The RadioGroup tabs and the pager follow each other: checking a tab moves the pager
 * through onCheckedChanged, and a swipe makes ViewPagerListener check the matching tab. In comment
 * mode one page is built from the "id" extra and the tabs are hidden.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.fragment.MeetListFragment;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.ArrayList;

public class MeetListActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup rg_meet;
    private RadioButton rb_my_meet;
    private RadioButton rb_be_meet;
    private boolean isMeet = false;
    private ViewPager vp_meet;
    private TextView tv_title;
    /**
     * Filled before setAdapter and handed to the adapter by reference, so list index equals page
     * index: 0 is the first tab, 1 the second.
     */
    private ArrayList<MeetListFragment> meetListFragments = new ArrayList<>();

    /**
     * 启动约见界面
     * @param context
     */
    public static void actionStartMeet(Context context){
        Intent intent = new Intent(context,MeetListActivity.class);
        intent.putExtra("isMeet", true);
        context.startActivity(intent);
    }

    /**
     * 启动印象界面
     * @param context
     * @param id
     */
    public static void actionStartComment(Context context, String id){
        Intent intent = new Intent(context,MeetListActivity.class);
        intent.putExtra("isMeet", false);
        // Read only in comment mode, where it is passed into the single fragment; meet mode
        // ignores it.
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meet_list);

        // Defaults to false, so an intent without the extra opens the single-page comment view
        // rather than the two-tab meet view.
        isMeet = getIntent().getBooleanExtra("isMeet", false);
        // Runs after isMeet is read, because initViewAndData branches on it.
        initViewAndData();
    }
    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.v_title_divider).setVisibility(View.GONE);

        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        rg_meet = ViewUtils.findViewById(this, R.id.rg_meet);
        rg_meet.setOnCheckedChangeListener(this);

        rb_my_meet = ViewUtils.findViewById(this, R.id.rb_my_meet);
        rb_be_meet = ViewUtils.findViewById(this, R.id.rb_be_meet);

        vp_meet = ViewUtils.findViewById(this, R.id.vp_meet);
        vp_meet.setCurrentItem(0);
        vp_meet.addOnPageChangeListener(new ViewPagerListener());

        //如果是约见界面
        if (isMeet){
            tv_title.setText("约 见");
            rb_my_meet.setText("我邀约");
            rb_be_meet.setText("被邀约");
            //两个tab的MeetListFragment
            meetListFragments.add(MeetListFragment.newInstance(MeetListFragment.MY_MEET));
            meetListFragments.add(MeetListFragment.newInstance(MeetListFragment.BE_MEET));
            vp_meet.setAdapter(new MeetViewPagerAdapter(getSupportFragmentManager(),meetListFragments));
        }else {
            tv_title.setText("印 象");
            // With the tab group gone, the single page can only be reached by the pager itself.
            rg_meet.setVisibility(View.GONE);
            meetListFragments.add(MeetListFragment.newInstanceComment(MeetListFragment.MY_COMMENT,getIntent().getStringExtra("id")));
            vp_meet.setAdapter(new MeetViewPagerAdapter(getSupportFragmentManager(),meetListFragments));
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id is ignored; each case picks the page whose index matches the fragment order
        // set up in initViewAndData.
        switch (checkedId){
            case R.id.rb_my_meet:
                vp_meet.setCurrentItem(0);
                break;
            case R.id.rb_be_meet:
                vp_meet.setCurrentItem(1);
                break;
        }
    }
    /**
     * 约见列表界面的ViewPager适配器
     */
    private class MeetViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<MeetListFragment> meetListFragments;
        public MeetViewPagerAdapter(FragmentManager fm, ArrayList<MeetListFragment> meetListFragments) {
            super(fm);
            this.meetListFragments = meetListFragments;
        }
        @Override
        public Fragment getItem(int position) {
            return meetListFragments.get(position);
        }
        @Override
        public int getCount() {
            return meetListFragments.size();
        }
    }

    /**
     * 约见列表界面ViewPager的切换监听
     */
    private class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 checks the second tab; with at most two pages that means
            // position 1. The resulting onCheckedChanged call asks for the page already shown.
            if (position ==0){
                rg_meet.check(R.id.rb_my_meet);
            }else{
                rg_meet.check(R.id.rb_be_meet);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
