/*
 * Reuses the list and counting in UserInfoAdapter and changes only the row text: the expert's
 * positions joined into one string, and the expert's description.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selvelix.jingyingquanzi.model.ExpertDetailBean;

import java.util.ArrayList;

/**
 * 搜索结果中的菁英列表：人脉列表的行，职位以" / "分隔
 */
public class SearchExpertiseAdapter extends UserInfoAdapter {

    // 菁英列表（与调用者共用，追加后 notifyDataSetChanged）
    public SearchExpertiseAdapter(Context context, ArrayList<ExpertDetailBean> expertDetailBeans) {
        super(context, expertDetailBeans);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because the constructor accepts only a list of ExpertDetailBean.
        ExpertDetailBean expert = (ExpertDetailBean) getItem(position);
        // Positions [a, b] become "a / b".
        return bind(mLayoutInflater, convertView, expert, TextUtils.join(" / ", expert.getPosition()), expert.getDescription());
    }
}
