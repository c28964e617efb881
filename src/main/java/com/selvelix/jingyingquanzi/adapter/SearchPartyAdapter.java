/*
 * Binds PartyDetailBean search results to item_search_party rows, using the same row layout and
 * view set as the general party list but reading fields straight from each flat bean. Rows are
 * inflated once and their views cached in a ViewHolder tag. Each bind sets the text fields, an
 * organiser position summary, a status label with a grey or brown background, the head count and
 * the avatar. Five status values are recognised, and online parties are further split by
 * Utils.isPartyStart.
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
import com.selvelix.jingyingquanzi.model.PartyDetailBean;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.util.ArrayList;

/***************************************
 *                                     *
 *  活动列表adapter                    *
 *                                     *
 **************************************/

public class SearchPartyAdapter extends BaseAppAdapter {

    //所有活动列表
    private ArrayList<PartyDetailBean> partyDetailBeans;

    /**
     * Keeps the caller's list as given, so changes the caller makes to it are what getCount and
     * getView read next.
     */
    public SearchPartyAdapter(Context context, ArrayList<PartyDetailBean> partyDetailBeans) {
        super(context);
        this.partyDetailBeans = partyDetailBeans;
    }


    @Override
    public int getCount() {
        return partyDetailBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return partyDetailBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflation happens only when no recycled view is supplied. Otherwise the tagged
            // ViewHolder provides the cached child views.
            convertView = mLayoutInflater.inflate(R.layout.item_search_party, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_party_name = (TextView) convertView.findViewById(R.id.tv_party_name);
            viewHolder.tv_party_time = (TextView) convertView.findViewById(R.id.tv_party_time);
            viewHolder.tv_party_location = (TextView) convertView.findViewById(R.id.tv_party_location);
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_expert_name = (TextView) convertView.findViewById(R.id.tv_expert_name);
            viewHolder.tv_expert_description = (TextView) convertView.findViewById(R.id.tv_expert_description);
            viewHolder.tv_party_status = (TextView) convertView.findViewById(R.id.tv_party_status);
            viewHolder.tv_party_people = (TextView) convertView.findViewById(R.id.tv_party_people);
            viewHolder.ll_party_part1 = (LinearLayout) convertView.findViewById(R.id.ll_party_part1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PartyDetailBean party = partyDetailBeans.get(position);
        viewHolder.tv_party_name.setText(party.getTitle());
        viewHolder.tv_party_time.setText(Utils.translateTime(party.getTime()));
        // Utils.translateTime formats the time above. The location is province and city joined by
        // one space.
        viewHolder.tv_party_location.setText(party.getProvince() + " " + party.getCity());
        viewHolder.tv_expert_name.setText(party.getUserInfo().getName());
        // Positions are joined with a full-width comma, and the one-character trailing comma is
        // removed: [A, B] becomes "A，B". The size check keeps deleteCharAt off an empty builder. A
        // null or empty list leaves it empty.
        viewHolder.tv_expert_description.setText("");
        if (party.getUserInfo().getPosition() != null && party.getUserInfo().getPosition().size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < party.getUserInfo().getPosition().size(); i++) {
                stringBuilder.append(party.getUserInfo().getPosition().get(i) + "，");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            viewHolder.tv_expert_description.setText(stringBuilder.toString());
        }
        // Ended, rejected and offline parties get the grey background, and pending or online ones
        // get the brown. A status outside these five sets neither the label nor the background in
        // this bind.
        if ("over".equals(party.getStatus())) {
            viewHolder.tv_party_status.setText("已结束");
            viewHolder.ll_party_part1.setBackgroundResource(R.mipmap.grey_wash_wall_2x);
        } else if ("online".equals(party.getStatus())) {
            viewHolder.ll_party_part1.setBackgroundResource(R.mipmap.brown_wash_wall_2x);
            // For online parties the label depends on Utils.isPartyStart given the party time:
            // started shows the in-progress text, and otherwise the gathering text.
            if (Utils.isPartyStart(party.getTime())) {
                viewHolder.tv_party_status.setText("进行中");
            } else {
                viewHolder.tv_party_status.setText("正在召集");
            }
        } else if ("pending".equals(party.getStatus())) {
            viewHolder.tv_party_status.setText("申请中");
            viewHolder.ll_party_part1.setBackgroundResource(R.mipmap.brown_wash_wall_2x);
        } else if ("reject".equals(party.getStatus())) {
            viewHolder.tv_party_status.setText("未通过");
            viewHolder.ll_party_part1.setBackgroundResource(R.mipmap.grey_wash_wall_2x);
        } else if ("offline".equals(party.getStatus())) {
            viewHolder.tv_party_status.setText("已下线");
            viewHolder.ll_party_part1.setBackgroundResource(R.mipmap.grey_wash_wall_2x);
        }
        // Concatenating with an empty string makes the head count into text, which keeps setText
        // off its int resource-id overload.
        viewHolder.tv_party_people.setText("" + party.getHeadCount());
        // The avatar tag records the bare URL last requested for this view, so the loader is asked
        // again only when the organiser image differs.
        if (viewHolder.iv_avatar.getTag() == null || !viewHolder.iv_avatar.getTag().equals(party.getUserInfo().getImageOrAvatar())) {
            ImageLoader.getInstance().displayImage(party.getUserInfo().getImageOrAvatar() + "@!zz-app-list",
                    viewHolder.iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            viewHolder.iv_avatar.setTag(party.getUserInfo().getImageOrAvatar());
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_party_name;//活动名称
        private TextView tv_party_time;//活动时间
        private TextView tv_party_location;//活动地点
        private ImageView iv_avatar;//发起人头像
        private TextView tv_expert_name;//发起人名字
        private TextView tv_expert_description;//发起人描述
        private TextView tv_party_status;//活动状态
        private TextView tv_party_people;//活动参与人数
        private LinearLayout ll_party_part1;
    }
}
