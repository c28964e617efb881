/*
 * Lists location entries by name in one of two row styles, chosen by the isHistory flag. In
 * history mode each row shows a close button that deletes the entry from the database and from the
 * list, then redraws. Otherwise each row shows an arrow. The adapter keeps the list reference it
 * is given rather than a copy, so removals here also change the caller's list.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.db.DataBaseHelper;
import com.selvelix.jingyingquanzi.model.LocationBean;
import com.selvelix.jingyingquanzi.utils.ScreenUtils;

import java.util.ArrayList;

public class LocationAdapter extends BaseAppAdapter {

    private ArrayList<LocationBean> locationBeans = new ArrayList<>();
    private boolean isHistory = true;

    public LocationAdapter(Context context, ArrayList<LocationBean> locationBeans, boolean isHistory) {
        super(context);
        this.locationBeans = locationBeans;
        this.isHistory = isHistory;
    }

    /**
     * Only swaps the reference. Rows change once notifyDataSetChanged is called or the views are
     * rebound.
     */
    public void setLocationBeans(ArrayList<LocationBean> locationBeans) {
        this.locationBeans = locationBeans;
    }

    /**
     * Notifies at once, so every visible row is rebound with the other style.
     */
    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
        notifyDataSetChanged();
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
        // Ids are positions, so they shift when a history entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.item_location_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.tv_location_close = (TextView) convertView.findViewById(R.id.tv_location_close);
            viewHolder.tv_location_arrow = (TextView) convertView.findViewById(R.id.tv_location_arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_location.setText(locationBeans.get(position).getName());
        // Both branches set visibility and padding on every bind, because a recycled row may still
        // carry the other mode's settings.
        if (isHistory) {
            viewHolder.tv_location_arrow.setVisibility(View.GONE);
            viewHolder.tv_location_close.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, so the captured position matches the row now
            // shown.
            viewHolder.tv_location_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete the stored record before removing the item from the list. After
                    // remove(position) the same index points at the next entry, or past the end of
                    // the list.
                    DataBaseHelper.getInstance(mContext).deleteLocationHistory(locationBeans.get(position));
                    locationBeans.remove(position);
                    notifyDataSetChanged();
                }
            });

            // History rows get 12dp top and bottom padding and other rows get none. Both styles
            // use 20dp on the left and 10dp on the right.
            convertView.setPadding(ScreenUtils.dipToPx(mContext,20), ScreenUtils.dipToPx(mContext, 12),
                    ScreenUtils.dipToPx(mContext, 10), ScreenUtils.dipToPx(mContext, 12));
        } else {
            viewHolder.tv_location_close.setVisibility(View.GONE);
            viewHolder.tv_location_arrow.setVisibility(View.VISIBLE);

            convertView.setPadding(ScreenUtils.dipToPx(mContext,20), 0,
                    ScreenUtils.dipToPx(mContext, 10), 0);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_location;
        private TextView tv_location_close;
        private TextView tv_location_arrow;
    }
}
