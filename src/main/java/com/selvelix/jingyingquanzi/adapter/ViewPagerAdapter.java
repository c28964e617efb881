/*
 * Pager adapter that repeats a fixed set of views without end when there are two or more.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 循环轮播的ViewPager适配器：多于一页时可无限滑动
 */
public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // With more than one view the count is effectively unbounded, so swiping never reaches an
        // end; one or zero views give an ordinary count.
        return views.size() > 1 ? Integer.MAX_VALUE : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions wrap onto the views: with 3 views, position 7 uses views.get(1).
        View view = views.get(position % views.size());
        // Positions far apart share the same view, so it may still sit in the container for
        // another position; it is detached first because a view cannot have two parents.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 同一个View可能已被新位置占用，只移除仍在容器中的旧位置
        if (((View) object).getParent() == container) {
            container.removeView((View) object);
        }
    }
}
