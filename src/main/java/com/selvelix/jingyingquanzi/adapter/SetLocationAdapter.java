/*
 * Shows a plain list of location names, one TextView per row; the same adapter serves provinces
 * and cities by swapping the list through setLocations.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;

import java.util.ArrayList;

/**
 * 省份或城市列表
 */
public class SetLocationAdapter extends BaseAppAdapter {

    private ArrayList<String> locations;

    public SetLocationAdapter(Context context, ArrayList<String> locations) {
        super(context);
        this.locations = locations;
    }

    // 切换省份/城市列表并刷新
    public void setLocations(ArrayList<String> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_set_location, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_location_name)).setText(locations.get(position));
        return convertView;
    }
}
