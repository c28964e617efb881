/*
 * A party summary panel showing title, time, location, head count and a status badge.
 * setPartyStatus both fills in the time line and restyles the badge. An "over" party gets white
 * text on the ended background. Any other status gets key0 text on the ongoing background, with a
 * label chosen by Utils.isPartyStart from the party time.
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.utils.Utils;

public class PartiesDetailsView extends LinearLayout {

    private TextView tv_party_title;
    private TextView tv_party_time;
    private TextView tv_party_location;
    private TextView tv_party_status;
    private LinearLayout ll_parties_status;
    private TextView tv_party_head_count;
    private TextView tv_party_people;

    public void setPartyTitle(String partyTitle) {
        tv_party_title.setText(partyTitle);
    }

    public void setPartyLocation(String partyLocation) {
        tv_party_location.setText(partyLocation);
    }

    /**
     * The time string is both formatted for display through Utils.translateTime and used to pick
     * between the two labels for a party that is not over, so both arguments should come from the
     * same party.
     */
    public void setPartyStatus(String partyStatus, String partyTime) {
        tv_party_time.setText(Utils.translateTime(partyTime));
        // Only the exact string "over" counts as ended; null or any other status takes the else
        // branch.
        if ("over".equals(partyStatus)) {
            tv_party_status.setTextColor(Color.WHITE);
            tv_party_status.setText("已结束");
            tv_party_head_count.setTextColor(Color.WHITE);
            tv_party_people.setTextColor(Color.WHITE);
            ll_parties_status.setBackgroundResource(R.mipmap.button_party_over);
        } else {
            // Each branch sets all three text colours and the background, so reusing this view for
            // a different party fully replaces the previous styling.
            tv_party_status.setTextColor(getResources().getColor(R.color.key0));
            tv_party_head_count.setTextColor(getResources().getColor(R.color.key0));
            tv_party_people.setTextColor(getResources().getColor(R.color.key0));
            ll_parties_status.setBackgroundResource(R.mipmap.button_party_ing);
            // Only the status decides whether the party is ended, but the time decides between the
            // other two labels, so a party past its start time that is not "over" shows 进行中.
            if (Utils.isPartyStart(partyTime)) {
                tv_party_status.setText("进行中");
            } else {
                tv_party_status.setText("正在召集");
            }
        }
    }

    public void setPartyHeadCount(String partyHeadCount) {
        tv_party_head_count.setText(partyHeadCount);
    }

    public PartiesDetailsView(Context context) {
        super(context);
        init(context);
    }

    public PartiesDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PartiesDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_parties_detail, this);
        tv_party_title = (TextView) view.findViewById(R.id.tv_party_title);
        tv_party_time = (TextView) view.findViewById(R.id.tv_party_time);
        tv_party_location = (TextView) view.findViewById(R.id.tv_party_location);
        tv_party_status = (TextView) view.findViewById(R.id.tv_party_status);
        tv_party_head_count = (TextView) view.findViewById(R.id.tv_party_head_count);
        tv_party_people = (TextView) view.findViewById(R.id.tv_party_people);
        ll_parties_status = (LinearLayout) view.findViewById(R.id.ll_parties_status);
    }
}
