/*
 * A LinearLayout that inflates layout_expertise into itself and shows an expertise name and its
 * detail text, each set through its own setter. Every constructor runs init, so the two TextViews
 * are found before any setter can be called, whether the view is built in code or from XML.
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;

public class ExpertiseView extends LinearLayout {

    private TextView tv_expertise_name;
    private TextView tv_expertise_detail;

    public void setExpertiseDetail(String expertiseDetail) {
        tv_expertise_detail.setText(expertiseDetail);
    }

    public void setExpertiseName(String expertiseName) {
        tv_expertise_name.setText(expertiseName);
    }

    public ExpertiseView(Context context) {
        super(context);
        init(context);
    }

    public ExpertiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpertiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated content directly under this view, which
        // is why findViewById on this view finds the TextViews.
        LayoutInflater.from(context).inflate(R.layout.layout_expertise, this);
        tv_expertise_name = (TextView) findViewById(R.id.tv_expertise_name);
        tv_expertise_detail = (TextView) findViewById(R.id.tv_expertise_detail);
    }
}
