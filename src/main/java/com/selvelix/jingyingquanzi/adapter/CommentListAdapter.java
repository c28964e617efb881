package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.model.CommentInfoBean;

import java.util.ArrayList;

/**
 * 印象列表：写印象的人和印象内容
 */
public class CommentListAdapter extends BaseAppAdapter {

    // 印象列表（与调用者共用，追加后 notifyDataSetChanged）
    private ArrayList<CommentInfoBean> commentInfoBeans;

    public CommentListAdapter(Context context, ArrayList<CommentInfoBean> commentInfoBeans) {
        super(context);
        this.commentInfoBeans = commentInfoBeans;
    }

    @Override
    public int getCount() {
        return commentInfoBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return commentInfoBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfoAdapter.ViewHolder viewHolder = UserInfoAdapter.holder(mLayoutInflater, convertView);
        CommentInfoBean comment = commentInfoBeans.get(position);
        viewHolder.tv_name.setText(comment.getUserInfo().getName());
        viewHolder.tv_position.setText(comment.getUserInfo().getPositionsString());
        viewHolder.tv_description.setText(comment.getContent());
        ImageLoader.getInstance().displayImage(comment.getUserInfo().getImageOrAvatar() + "@!zz-app-list",
                viewHolder.iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
        return viewHolder.view;
    }
}
