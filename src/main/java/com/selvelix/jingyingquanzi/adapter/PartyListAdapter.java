/*
 * Binds PartyListBean items to item_search_party rows, reading every displayed field from each
 * bean's nested party info and its organiser's user info. getView inflates a row once, caches its
 * views in a ViewHolder tag, and on each bind sets the title, formatted time, location, organiser
 * name and positions, a status label with a matching background, the head count and the avatar.
 * For a party that is not over, the label depends on Utils.isPartyStart called with the party
 * time, so the same data can show a different label at a later moment.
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
import com.selvelix.jingyingquanzi.model.PartyListBean;
import com.selvelix.jingyingquanzi.utils.Utils;

import java.util.ArrayList;

/***************************************
 *                                     *
 *  活动列表adapter                    *
 *                                     *
 **************************************/

public class PartyListAdapter extends BaseAppAdapter {

    //所有活动列表
    private ArrayList<PartyListBean> partyListBeans = new ArrayList<PartyListBean>();

    /**
     * Stores the caller's list without copying it. getCount, getItem and getView all read it in
     * place.
     */
    public PartyListAdapter(Context context, ArrayList<PartyListBean> partyListBeans) {
        super(context);
        this.partyListBeans = partyListBeans;
    }


    @Override
    public int getCount() {
        return partyListBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return partyListBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered. The ViewHolder set as
            // its tag lets later binds skip the findViewById lookups.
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
        PartyListBean partyListBean = partyListBeans.get(position);
        viewHolder.tv_party_name.setText(partyListBean.getPartyInfo().getTitle());
        // Utils.translateTime formats the raw party time for display. The location below joins
        // province and city with a single space.
        viewHolder.tv_party_time.setText(Utils.translateTime(partyListBean.getPartyInfo().getTime()));
        viewHolder.tv_party_location.setText(partyListBean.getPartyInfo().getProvince() + " " + partyListBean.getPartyInfo().getCity());
        viewHolder.tv_expert_name.setText(partyListBean.getPartyInfo().getUserInfo().getName());
        // Positions are joined with a full-width comma, and then the single trailing comma is
        // removed, e.g. [A, B] gives "A，B". The size check keeps deleteCharAt from running on an
        // empty builder. A null or empty list clears the text a recycled row may still hold.
        if (partyListBean.getPartyInfo().getUserInfo().getPosition() != null && partyListBean.getPartyInfo().getUserInfo().getPosition().size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < partyListBean.getPartyInfo().getUserInfo().getPosition().size(); i++) {
                stringBuilder.append(partyListBean.getPartyInfo().getUserInfo().getPosition().get(i) + "，");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            viewHolder.tv_expert_description.setText(stringBuilder.toString());
        } else {
            viewHolder.tv_expert_description.setText("");
        }
        // Each branch sets both the status text and the background, so a recycled row never keeps
        // the previous party's look. Any status other than over counts as active and gets the
        // brown background.
        if ("over".equals(partyListBean.getPartyInfo().getStatus())) {
            viewHolder.tv_party_status.setText("已结束");
            viewHolder.ll_party_part1.setBackgroundResource(R.mipmap.grey_wash_wall_2x);
        } else {
            viewHolder.ll_party_part1.setBackgroundResource(R.mipmap.brown_wash_wall_2x);
            // Utils.isPartyStart, given the party time, chooses between the in-progress and the
            // gathering label.
            if (Utils.isPartyStart(partyListBean.getPartyInfo().getTime())) {
                viewHolder.tv_party_status.setText("进行中");
            } else {
                viewHolder.tv_party_status.setText("正在召集");
            }

        }
        // Prefixing an empty string turns the count into text. Passing the int straight to setText
        // would call the resource-id overload instead.
        viewHolder.tv_party_people.setText("" + partyListBean.getPartyInfo().getHeadCount());
        // The tag keeps the last loaded avatar URL, so the image loader is called only when the
        // row now shows a different organiser image. The suffix is added to the request but is not
        // stored in the tag.
        if (viewHolder.iv_avatar.getTag() == null || !viewHolder.iv_avatar.getTag().equals(partyListBean.getPartyInfo().getUserInfo().getImageOrAvatar())) {
            ImageLoader.getInstance().displayImage(partyListBean.getPartyInfo().getUserInfo().getImageOrAvatar() + "@!zz-app-list",
                    viewHolder.iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
            viewHolder.iv_avatar.setTag(partyListBean.getPartyInfo().getUserInfo().getImageOrAvatar());
        }
        return convertView;
    }

    /**
     * Holds one row's views. ll_party_part1 is the container whose background marks the ended or
     * active state.
     */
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
