/*
 * Fills an AbsListView with popular expertise names, one text view per cell. Each newly inflated
 * cell gets an explicit width that splits the available screen width evenly. Its ViewHolder tag is
 * then reused on later binds.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.model.PopularExpertiseBean;
import com.selvelix.jingyingquanzi.utils.ScreenUtils;

import java.util.ArrayList;

/***************************************
 *                                     *
 *  热门专长adapter                    *
 *                                     *
 **************************************/

public class PopularExpertiseAdapter extends BaseAppAdapter {
    private ArrayList<PopularExpertiseBean> popularExpertiseBeans;

    public PopularExpertiseAdapter(Context context, ArrayList<PopularExpertiseBean> popularExpertiseBeans) {
        super(context);
        this.popularExpertiseBeans = popularExpertiseBeans;
    }

    @Override
    public int getCount() {
        return popularExpertiseBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return popularExpertiseBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_popular_expertise, null);
            // The width is the screen width minus dipToPx(mContext,70), divided by three with
            // integer division. For example, with a 1080 px screen and a 210 px margin, each cell
            // is 290 px. The params are set only on new rows and carry over when rows are
            // recycled. They are needed because inflating with a null parent drops the layout's
            // own root params.
            int width = (ScreenUtils.getScreenWidth(mContext)- ScreenUtils.dipToPx(mContext,70))/3;
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(lp);
            viewHolder = new ViewHolder();
            viewHolder.tv_expertise_name = (TextView) convertView.findViewById(R.id.tv_expertise_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only the name changes on each bind, so a recycled cell keeps its computed width.
        viewHolder.tv_expertise_name.setText(popularExpertiseBeans.get(position).getName());
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_expertise_name;
    }
}
