/*
 * A help dialog with a single OK button that dismisses it. It has three modes, chosen by which
 * factory made it. Edit mode fills the friends and max-price rows with the caller's strings and
 * keeps the layout's title and text. Party and meet modes replace the title and text with fixed
 * wording and hide both rows.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseDialogFragment;

public class PriceHelpDialog extends BaseDialogFragment {

    /**
     * Mode codes stored in the "type" argument and read in onCreateView.
     */
    public static final int TYPE_EDIT = 0;
    public static final int TYPE_PARTY = 1;
    public static final int TYPE_MEET = 2;

    /**
     * friends and maxPrice are shown exactly as passed; no formatting is applied.
     */
    public static PriceHelpDialog newInstance(String friends, String maxPrice) {
        PriceHelpDialog f = new PriceHelpDialog();
        Bundle args = new Bundle();
        args.putInt("type", TYPE_EDIT);
        args.putString("friends", friends);
        args.putString("maxPrice", maxPrice);
        f.setArguments(args);
        return f;
    }

    public static PriceHelpDialog newInstanceByParty() {
        PriceHelpDialog f = new PriceHelpDialog();
        Bundle args = new Bundle();
        args.putInt("type", TYPE_PARTY);
        f.setArguments(args);
        return f;
    }

    public static PriceHelpDialog newInstanceByMeet() {
        PriceHelpDialog f = new PriceHelpDialog();
        Bundle args = new Bundle();
        args.putInt("type", TYPE_MEET);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_price_help, null);
        // OK only dismisses the dialog; no result is sent back to the caller.
        view.findViewById(R.id.tv_help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // An arguments bundle without a type falls back to the meet mode.
        switch (getArguments().getInt("type", TYPE_MEET)) {
            // Only the two value rows are filled; the title and content keep the text from the
            // layout.
            case TYPE_EDIT:
                ((TextView)view.findViewById(R.id.tv_friends)).setText(getArguments().getString("friends"));
                ((TextView)view.findViewById(R.id.tv_max_price)).setText(getArguments().getString("maxPrice"));
                break;
            case TYPE_PARTY:
                ((TextView)view.findViewById(R.id.tv_title)).setText("关于聚会的价格");
                ((TextView)view.findViewById(R.id.tv_content)).setText("经平台审核的菁英拥有发起聚会的特权，这是聚会发起人根据聚会的内容价值制定的参会价格。");
                // The friends and max-price rows only apply to edit mode, so they are hidden here.
                view.findViewById(R.id.ll_friends).setVisibility(View.GONE);
                view.findViewById(R.id.ll_max_price).setVisibility(View.GONE);
                break;
            case TYPE_MEET:
                ((TextView)view.findViewById(R.id.tv_title)).setText("关于菁英的人脉价值");
                ((TextView)view.findViewById(R.id.tv_content)).setText("菁英·圈子鼓励有价值的菁英社交，这是该菁英根据自己情况给出的TA认为合理的人脉价值。");
                view.findViewById(R.id.ll_friends).setVisibility(View.GONE);
                view.findViewById(R.id.ll_max_price).setVisibility(View.GONE);
                break;
        }
        return view;
    }
}
