/*
 * Colors a five-step meeting progress bar (send, confirm, pay, meet, comment) from a state string.
 * Completed steps and their connectors take key1, the current step turns black, and the meet label
 * reads as a party meet or a negotiated meet. The single static method looks up every view on each
 * call and stores it in a static field, so those fields always refer to the last activity passed
 * in.
 */
package com.selvelix.jingyingquanzi.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;

public class MeetStatusIconUtils {

    private static TextView tv_send, tv_confirm, tv_pay, tv_meet, tv_comment;
    private static View v_1, v_2, v_3, v_4;
    private static TextView tv_send_icon, tv_confirm_icon, tv_pay_icon, tv_meet_icon, tv_comment_icon;


    public static void setMeetStatusIcon(Activity activity, boolean isParty, String state) {

        tv_send_icon = ViewUtils.findViewById(activity, R.id.tv_send_icon);
        tv_confirm_icon = ViewUtils.findViewById(activity, R.id.tv_confirm_icon);
        tv_pay_icon = ViewUtils.findViewById(activity, R.id.tv_pay_icon);
        tv_meet_icon = ViewUtils.findViewById(activity, R.id.tv_meet_icon);
        tv_comment_icon = ViewUtils.findViewById(activity, R.id.tv_comment_icon);
        TextView[] tvIcons = new TextView[]{tv_send_icon, tv_confirm_icon, tv_pay_icon, tv_meet_icon, tv_comment_icon};

        v_1 = ViewUtils.findViewById(activity, R.id.v_1);
        v_2 = ViewUtils.findViewById(activity, R.id.v_2);
        v_3 = ViewUtils.findViewById(activity, R.id.v_3);
        v_4 = ViewUtils.findViewById(activity, R.id.v_4);
        View[] vSubs = new View[]{v_1, v_2, v_3, v_4};

        tv_send = ViewUtils.findViewById(activity, R.id.tv_send);
        tv_confirm = ViewUtils.findViewById(activity, R.id.tv_confirm);
        tv_pay = ViewUtils.findViewById(activity, R.id.tv_pay);
        tv_meet = ViewUtils.findViewById(activity, R.id.tv_meet);
        tv_comment = ViewUtils.findViewById(activity, R.id.tv_comment);
        TextView[] tvSubs = new TextView[]{tv_send, tv_confirm, tv_pay, tv_meet, tv_comment};

        // j: number of completed steps, k: 1-based index of the current step
        int j = 0;
        int k = 1;

        // An unlisted or null state keeps j=0 and k=1, so only the first step turns black.
        // Example: "paid" gives j=3 and k=4, so steps 1–3 and connectors v_1 to v_3 take key1 and
        // step 4 is black.
        if ("pending".equals(state)) {
            j = 1;
            k = 2;
        } else if ("accept".equals(state)) {
            j = 2;
            k = 3;
        } else if ("paid".equals(state)) {
            j = 3;
            k = 4;
        } else if ("unEvaluate".equals(state)) {
            j = 4;
            k = 5;
        } else if ("evaluated".equals(state)) {
            j = 5;
            k = 5;
        }

        // Black is set before the completed-steps loop, so for "evaluated" (j=5, k=5) the loop
        // recolors step 5 to key1 and every step shows as done.
        tvIcons[k - 1].setTextColor(0xFF000000);
        tvSubs[k - 1].setTextColor(0xFF000000);

        for (int i = 0; i < j; i++) {
            tvIcons[i].setTextColor(activity.getResources().getColor(R.color.key1));
            tvSubs[i].setTextColor(activity.getResources().getColor(R.color.key1));
        }

        // Fills the k-1 connectors that lie before the current step, at most 4 because k never
        // exceeds 5.
        for (int i = 0; i < k - 1; i++) {
            vSubs[i].setBackgroundColor(activity.getResources().getColor(R.color.key1));
        }

        if (isParty) {
            tv_meet.setText("聚会见面");
        } else {
            tv_meet.setText("协商见面");
        }
    }

}
