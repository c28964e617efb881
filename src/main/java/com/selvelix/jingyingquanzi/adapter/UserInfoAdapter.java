/*
 * Shows rows of people with avatar, name, positions and description. The static bind method fills
 * one row and is shared with CommentListAdapter and SearchExpertiseAdapter, which pass their own
 * position and description text; this class passes the user's own positions string and
 * description. Avatars load through ImageLoader with the application's avatar options.
 */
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
    private ArrayList<? extends JYUserInfo> userInfos;

    /**
     * The wildcard type lets callers pass lists of any JYUserInfo subtype, such as the
     * ExpertDetailBean list from SearchExpertiseAdapter.
     */
    public UserInfoAdapter(Context context, ArrayList<? extends JYUserInfo> userInfos) {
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
        JYUserInfo userInfo = userInfos.get(position);
        return bind(mLayoutInflater, convertView, userInfo, userInfo.getPositionsString(), userInfo.getDescription());
    }

    /**
     * 填一行 item_user_info：user 的头像和姓名，以及给定的职位和描述（菁英搜索和印象列表也用这一行）
     */
    static View bind(LayoutInflater inflater, View convertView, JYUserInfo user, String positions, String description) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params from the XML are not applied.
            convertView = inflater.inflate(R.layout.item_user_info, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            viewHolder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row comes with the holder set when it was first inflated; this works only
            // for views that this method created.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(user.getName());
        viewHolder.tv_position.setText(positions);
        viewHolder.tv_description.setText(description);
        // A fixed suffix is appended to the image or avatar URL before loading; the avatar options
        // show the launcher icon while loading, for an empty URI, or on failure.
        ImageLoader.getInstance().displayImage(user.getImageOrAvatar() + "@!zz-app-list",
                viewHolder.iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_avatar;//头像
        TextView tv_name;//姓名
        TextView tv_position;//职位
        TextView tv_description;//描述
    }
}
