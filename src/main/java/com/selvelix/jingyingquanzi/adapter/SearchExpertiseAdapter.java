package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.model.ExpertDetailBean;

import java.util.ArrayList;

/**
 * 搜索结果中的菁英列表
 */
public class SearchExpertiseAdapter extends BaseAppAdapter {

    // 菁英列表（与调用者共用，追加后 notifyDataSetChanged）
    private ArrayList<ExpertDetailBean> expertDetailBeans;

    public SearchExpertiseAdapter(Context context, ArrayList<ExpertDetailBean> expertDetailBeans) {
        super(context);
        this.expertDetailBeans = expertDetailBeans;
    }

    @Override
    public int getCount() {
        return expertDetailBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return expertDetailBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfoAdapter.ViewHolder viewHolder = UserInfoAdapter.holder(mLayoutInflater, convertView);
        ExpertDetailBean expert = expertDetailBeans.get(position);
        viewHolder.tv_name.setText(expert.getName());
        viewHolder.tv_position.setText(expert.getPosition() == null ? "" : TextUtils.join(" / ", expert.getPosition()));
        viewHolder.tv_description.setText(expert.getDescription());
        ImageLoader.getInstance().displayImage(expert.getImageOrAvatar() + "@!zz-app-list",
                viewHolder.iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
        return viewHolder.view;
    }
}
