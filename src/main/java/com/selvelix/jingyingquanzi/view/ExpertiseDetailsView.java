/*
 * A LinearLayout that inflates layout_expertise_detail into itself and has setters for a name line
 * and a detail line. Every constructor runs init, so both TextViews are found before any setter is
 * called. The name is shown inside corner brackets.
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;

public class ExpertiseDetailsView extends LinearLayout {

    private TextView tv_expertise_name;
    private TextView tv_expertise_detail;

    public void setExpertiseDetail(String expertiseDetail) {
        tv_expertise_detail.setText(expertiseDetail);
    }

    public void setExpertiseName(String expertiseName) {
        // A name such as Finance is shown as 【Finance】; a null name shows 【null】, because string
        // concatenation turns null into that text.
        tv_expertise_name.setText("【" + expertiseName + "】");
    }

    public ExpertiseDetailsView(Context context) {
        super(context);
        init(context);
    }

    public ExpertiseDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpertiseDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_expertise_detail, this);
        tv_expertise_name = (TextView) findViewById(R.id.tv_expertise_name);
        tv_expertise_detail = (TextView) findViewById(R.id.tv_expertise_detail);
    }
}
