/*
 * Displays one comment: its text, and under it the author's name followed by the position when one
 * is given. newInstance stores the three strings in the arguments, and onCreateView reads them
 * back each time the view is built, so the shown text depends only on those arguments.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseFragment;
import com.selvelix.jingyingquanzi.utils.StringUtils;

public class CommentsFragment extends BaseFragment{

    private TextView tv_comment_content;
    private TextView tv_comment_name_position;

    public static CommentsFragment newInstance(String text,String name,String position){
        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content",text);
        bundle.putString("name",name);
        bundle.putString("position",position);
        commentsFragment.setArguments(bundle);
        return commentsFragment;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View commentContentView = inflater.inflate(R.layout.layout_comment_content,null);
        tv_comment_content = (TextView) commentContentView.findViewById(R.id.tv_comment_content);
        tv_comment_name_position = (TextView) commentContentView.findViewById(R.id.tv_comment_name_position);
        tv_comment_content.setText(getArguments().getString("content"));
        // Name X with position Y yields "X —— Y", and a blank position leaves just "X". Because
        // this is string concatenation, a null name prints as "null".
        String commentNamePostion = getArguments().getString("name") + (StringUtils.isBlank(getArguments().getString("position")) ? "" : (" —— " + getArguments().getString("position")));
        tv_comment_name_position.setText(commentNamePostion);
        return commentContentView;
    }
}
