/*
 * Shows second-degree contacts as rows of item_second_relation_ship: avatar, name, slash-joined
 * positions, description and the names of the users who recommended them. Rows are inflated once
 * and their views cached in a ViewHolder tag. Each bind first clears the two fields that are
 * filled only conditionally, then fills the row from the JYUserInfo at that position.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.model.JYUserInfo;
import com.selvelix.jingyingquanzi.utils.StringUtils;

import java.util.ArrayList;

/***************************************
 *                                     *
 *  二度人脉adapter                    *
 *                                     *
 **************************************/

public class SecondRelationShipAdapter extends BaseAppAdapter {
    //用户列表
    private ArrayList<JYUserInfo> userInfos;

    /**
     * Holds the caller's list of users without copying it.
     */
    public SecondRelationShipAdapter(Context context, ArrayList<JYUserInfo> userInfos) {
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_second_relation_ship, null);
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            viewHolder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            viewHolder.tv_recommend_name = (TextView) convertView.findViewById(R.id.tv_recommend_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JYUserInfo userInfo = userInfos.get(position);

        viewHolder.tv_name.setText(userInfo.getName());


        // Positions and recommender names are set only when there is data, so both are cleared
        // first to keep a recycled row from showing the previous user's values.
        viewHolder.tv_position.setText("");
        viewHolder.tv_recommend_name.setText("");
        // Positions are joined with a slash and the final slash is removed, so [A, B] becomes A/B.
        // The size check keeps deleteCharAt from running on an empty builder.
        if (userInfo.getPosition().size() > 0) {
            StringBuilder positions = new StringBuilder();
            for (int i = 0; i < userInfo.getPosition().size(); i++) {
                positions.append(userInfo.getPosition().get(i) + "/");
            }
            positions.deleteCharAt(positions.length() - 1);
            viewHolder.tv_position.setText(positions.toString());
        }
        viewHolder.tv_description.setText(userInfo.getDescription());

        // The URL tag avoids reloading the avatar when the row is rebound to the same image. The
        // list suffix is added only to the request.
        if (viewHolder.iv_avatar.getTag() == null || !viewHolder.iv_avatar.getTag().equals(userInfo.getImageOrAvatar())) {
            ImageLoader.getInstance().displayImage(userInfo.getImageOrAvatar() + "@!zz-app-list",
                    viewHolder.iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            viewHolder.iv_avatar.setTag(userInfo.getImageOrAvatar());
        }

        // Blank recommender names are skipped, and each kept name is followed by the separator.
        // For names A, blank, B the builder holds "A | B | " before trimming.
        if (userInfo.getRecommendUsers() != null && userInfo.getRecommendUsers().size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < userInfo.getRecommendUsers().size(); i++) {
                if (!StringUtils.isBlank(userInfo.getRecommendUsers().get(i).getName())) {
                    stringBuilder.append(userInfo.getRecommendUsers().get(i).getName() + " | ");
                }
            }
            //去除结尾处的管道
            if (-1 != stringBuilder.lastIndexOf(" | ")) {
                // Deleting from the last separator to the end removes only the trailing one,
                // giving "A | B". When every name is blank the builder is empty, lastIndexOf
                // returns -1, nothing is deleted, and the label is set to empty text.
                stringBuilder.delete(stringBuilder.lastIndexOf(" | "), stringBuilder.length());
            }

            viewHolder.tv_recommend_name.setText(stringBuilder.toString());
        }
        return convertView;
    }

    /**
     * Caches the row views that are looked up once when the row is inflated.
     */
    private class ViewHolder {
        private ImageView iv_avatar;//头像
        private TextView tv_name;//姓名
        private TextView tv_position;//职称
        private TextView tv_description;//描述
        private TextView tv_recommend_name;//推荐人姓名
        private LinearLayout ll_recommend;//推荐人姓名布局
    }
}
