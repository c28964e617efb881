/*
 * Adapter for city search results; each row shows a city with its province, and a view holder lets
 * inflated rows be reused.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.model.LocationBean;

import java.util.ArrayList;

/**
 * 城市搜索结果：城市和所在省份
 */
public class SearchSetLocationAdapter extends BaseAppAdapter {

    private ArrayList<LocationBean> locationBeans;

    public SearchSetLocationAdapter(Context context, ArrayList<LocationBean> locationBeans) {
        super(context);
        this.locationBeans = locationBeans;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must notify afterwards
     * for the rows to change.
     */
    public void setLocationBeans(ArrayList<LocationBean> locationBeans) {
        this.locationBeans = locationBeans;
    }

    @Override
    public int getCount() {
        return locationBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return locationBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params to the
            // row but leaves adding the row to the list view.
            convertView = mLayoutInflater.inflate(R.layout.item_search_set_location, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            viewHolder.tv_province = (TextView) convertView.findViewById(R.id.tv_province);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder from its first inflation, so the
            // findViewById lookups are skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_city.setText(locationBeans.get(position).getCity());
        viewHolder.tv_province.setText(locationBeans.get(position).getProvince());
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_city;
        private TextView tv_province;
    }
}
