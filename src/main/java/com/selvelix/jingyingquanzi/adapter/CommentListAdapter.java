/*
 * Lists comments through the shared user row in UserInfoAdapter.bind, which shows the commenter's
 * avatar, name and positions, with the comment text in the description slot.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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
        CommentInfoBean comment = commentInfoBeans.get(position);
        // Relies on every comment carrying user info; the row's description field shows the
        // comment content instead of the user's own description.
        return UserInfoAdapter.bind(mLayoutInflater, convertView, comment.getUserInfo(),
                comment.getUserInfo().getPositionsString(), comment.getContent());
    }
}
