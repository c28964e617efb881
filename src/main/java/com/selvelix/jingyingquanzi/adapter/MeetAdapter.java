/*
 * Binds a list of MyMeetBean meetings to item_my_meet rows, showing either the other party or the
 * requester depending on the type fixed at construction. getView inflates a row once, caches its
 * child views in a ViewHolder stored as the row's tag, and then fills in the avatar, name, fee and
 * a status label. An action button is shown for only one status in each type. The adapter keeps
 * the caller's own list, and getCount, getItem and getView read it directly.
 */
package com.selvelix.jingyingquanzi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.model.MyMeetBean;

import java.util.ArrayList;

/***************************************
 *                                     *
 *  我的约见列表adapter                 *
 *                                     *
 **************************************/

public class MeetAdapter extends BaseAppAdapter {

    //约见列表
    private ArrayList<MyMeetBean> myMeetBeans = new ArrayList<MyMeetBean>();
    //0-显示被约见的菁英  1-显示约见者
    private int type = -1;

    /**
     * Keeps the caller's list reference rather than a copy. The type chooses which side of each
     * meeting is shown and is set only here.
     */
    public MeetAdapter(Context context, ArrayList<MyMeetBean> myMeetBeans, int type) {
        super(context);
        this.myMeetBeans = myMeetBeans;
        this.type = type;
    }

    @Override
    public int getCount() {
        return myMeetBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return myMeetBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so the same id can refer to a different meeting after the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered. Otherwise the ViewHolder
        // tagged on the recycled row supplies its child views without any further findViewById
        // calls.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_my_meet, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tv_button = (TextView) convertView.findViewById(R.id.tv_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyMeetBean myMeetBean = myMeetBeans.get(position);
        // The button is hidden on every bind because rows are recycled. Only the accept status in
        // type 0 and the pending status in type 1 turn it back on.
        viewHolder.tv_button.setVisibility(View.GONE);

        String status = myMeetBean.getStatus();
        // A type other than 0 or 1 matches no case, so the only thing applied to the row is the
        // button hiding above.
        switch (type) {
            case 0:
                // The avatar view's tag holds the last URL loaded into it, without the list
                // suffix. The image is requested again only when the tag is missing or differs, so
                // rebinding a row for the same person skips the reload.
                if (viewHolder.iv_avatar.getTag() == null || !viewHolder.iv_avatar.getTag().equals(myMeetBean.getTargetUserInfo().getImageOrAvatar())) {
                    ImageLoader.getInstance().displayImage(myMeetBean.getTargetUserInfo().getImageOrAvatar() + "@!zz-app-list",
                            viewHolder.iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
                    viewHolder.iv_avatar.setTag(myMeetBean.getTargetUserInfo().getImageOrAvatar());
                }
                viewHolder.tv_name.setText("约见菁英：" + myMeetBean.getTargetUserInfo().getName());
                // An amount of exactly 0 shows the free-meeting text. Any other value, including a
                // negative one, is printed after the fee label.
                if (myMeetBean.getAmount() == 0)
                    viewHolder.tv_price.setText("本次约见免费");
                else
                    viewHolder.tv_price.setText("费用:" + myMeetBean.getAmount());
                // The literal is on the left of each equals call, so a null status matches nothing
                // and throws nothing. Only these eight values set tv_status.
                if ("pending".equals(status)) {
                    viewHolder.tv_status.setText("待菁英确认");
                } else if ("accept".equals(status)) {
                    viewHolder.tv_status.setText("待付款");
                    viewHolder.tv_button.setText("立即付款");
                    viewHolder.tv_button.setVisibility(View.VISIBLE);
                } else if ("paid".equals(status)) {
                    viewHolder.tv_status.setText("预约");
                } else if ("unEvaluate".equals(status)) {
                    viewHolder.tv_status.setText("待评价");
                } else if ("evaluated".equals(status)) {
                    viewHolder.tv_status.setText("已评价");
                } else if ("cancel".equals(status)) {
                    viewHolder.tv_status.setText("已取消");
                } else if ("reject".equals(status)) {
                    viewHolder.tv_status.setText("被拒绝");
                } else if ("refund".equals(status)) {
                    viewHolder.tv_status.setText("已退款");
                }
                break;
            // Type 1 mirrors type 0 but reads getUserInfo, the requesting side, and puts the
            // requester prefix before the name. Its status texts differ from type 0 for pending
            // and reject.
            case 1:
                if (viewHolder.iv_avatar.getTag() == null || !viewHolder.iv_avatar.getTag().equals(myMeetBean.getUserInfo().getImageOrAvatar())) {
                    ImageLoader.getInstance().displayImage(myMeetBean.getUserInfo().getImageOrAvatar() + "@!zz-app-list",
                            viewHolder.iv_avatar, BaseApplication.getInstance().getAvatarDisplayImageOptions());
                    viewHolder.iv_avatar.setTag(myMeetBean.getUserInfo().getImageOrAvatar());
                }
                viewHolder.tv_name.setText("约见者：" + myMeetBean.getUserInfo().getName());
                if (myMeetBean.getAmount() == 0)
                    viewHolder.tv_price.setText("本次约见免费");
                else
                    viewHolder.tv_price.setText("费用:" + myMeetBean.getAmount());
                // In this view pending is the state that offers the confirm button, while accept
                // only shows the awaiting-payment text.
                if ("pending".equals(status)) {
                    viewHolder.tv_status.setText("待确认");
                    viewHolder.tv_button.setText("立即确认");
                    viewHolder.tv_button.setVisibility(View.VISIBLE);
                } else if ("accept".equals(status)) {
                    viewHolder.tv_status.setText("待付款");
                } else if ("paid".equals(status)) {
                    viewHolder.tv_status.setText("预约");
                } else if ("unEvaluate".equals(status)) {
                    viewHolder.tv_status.setText("待评价");
                } else if ("evaluated".equals(status)) {
                    viewHolder.tv_status.setText("已评价");
                } else if ("cancel".equals(status)) {
                    viewHolder.tv_status.setText("已取消");
                } else if ("reject".equals(status)) {
                    viewHolder.tv_status.setText("已拒绝");
                } else if ("refund".equals(status)) {
                    viewHolder.tv_status.setText("已退款");
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches the five child views of one row. It is created once per inflated row and reused on
     * every later bind of that row.
     */
    private class ViewHolder {
        private ImageView iv_avatar;//头像
        private TextView tv_name;//名字
        private TextView tv_price;//费用
        private TextView tv_status;//状态
        private TextView tv_button;//操作按钮(立即付款/立即确认)
    }
}
