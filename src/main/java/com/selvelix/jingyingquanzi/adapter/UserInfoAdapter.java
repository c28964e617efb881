package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.model.JYUserInfo;

import java.util.ArrayList;

/**
 * 人脉列表（已结识、菁英通讯录、菁英的好友）
 */
public class UserInfoAdapter extends BaseAppAdapter {

    // 用户列表（与调用者共用，追加后 notifyDataSetChanged）
    private ArrayList<JYUserInfo> userInfos;

    public UserInfoAdapter(Context context, ArrayList<JYUserInfo> userInfos) {
        super(context);
        this.userInfos = userInfos;
    }

    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return userInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = holder(mLayoutInflater, convertView);
        JYUserInfo userInfo = userInfos.get(position);
        viewHolder.tv_name.setText(userInfo.getName());
        viewHolder.tv_position.setText(userInfo.getPositionsString());
        viewHolder.tv_description.setText(userInfo.getDescription());
        ImageLoader.getInstance().displayImage(userInfo.getImageOrAvatar() + "@!zz-app-list",
                viewHolder.iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
        return viewHolder.view;
    }

    /**
     * item_user_info 的 holder，菁英搜索和印象列表也用这一行
     */
    static ViewHolder holder(LayoutInflater inflater, View convertView) {
        if (convertView != null) {
            return (ViewHolder) convertView.getTag();
        }
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.view = inflater.inflate(R.layout.item_user_info, null);
        viewHolder.iv_avatar = (ImageView) viewHolder.view.findViewById(R.id.iv_avatar);
        viewHolder.tv_name = (TextView) viewHolder.view.findViewById(R.id.tv_name);
        viewHolder.tv_position = (TextView) viewHolder.view.findViewById(R.id.tv_position);
        viewHolder.tv_description = (TextView) viewHolder.view.findViewById(R.id.tv_description);
        viewHolder.view.setTag(viewHolder);
        return viewHolder;
    }

    static class ViewHolder {
        View view;
        ImageView iv_avatar;//头像
        TextView tv_name;//姓名
        TextView tv_position;//职位
        TextView tv_description;//描述
    }
}
