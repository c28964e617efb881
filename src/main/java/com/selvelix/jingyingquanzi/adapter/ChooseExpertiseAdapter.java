package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.model.ExpertiseBean;

import java.util.ArrayList;

public class ChooseExpertiseAdapter extends BaseAppAdapter {

    private ArrayList<ExpertiseBean> expertiseBeans = new ArrayList<>();
    private OnCheckCallBack onCheckCallBack;
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    public ChooseExpertiseAdapter(Context context, ArrayList<ExpertiseBean> expertiseBeans) {
        super(context);
        // The list is kept by reference, so the caller's list and this adapter share the same
        // items.
        this.expertiseBeans = expertiseBeans;
    }



    public void setOnCheckCallBack(OnCheckCallBack onCheckCallBack) {
        this.onCheckCallBack = onCheckCallBack;
    }

    @Override
    public int getCount() {
        return expertiseBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return expertiseBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = mLayoutInflater.inflate(R.layout.item_choose_expertise, null);
            viewHolder = new ViewHolder();
            viewHolder.cb_item_expertise = (CheckBox) convertView.findViewById(R.id.cb_item_expertise);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rows are recycled, so the check state and the listener are rebound on every bind. The
        // state is set with no listener attached, and the new listener ties the row to this
        // position and not to the row it last showed.
        viewHolder.cb_item_expertise.setOnCheckedChangeListener(null);
        viewHolder.cb_item_expertise.setChecked(checkedItems.get(position));
        viewHolder.cb_item_expertise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedItems.put(position, isChecked);
                // The callback is optional. Until one is set, check changes are only kept here.
                if (onCheckCallBack  != null) {
                    onCheckCallBack.onCheck(isChecked, expertiseBeans.get(position));
                }
            }
        });

        viewHolder.cb_item_expertise.setText(expertiseBeans.get(position).getName());

        return convertView;
    }

    private class ViewHolder {
        private CheckBox cb_item_expertise;
    }

    public interface OnCheckCallBack {
        void onCheck(boolean isChecked, ExpertiseBean expertiseBean);
    }
}
