/*
 * An editable row for one chosen expertise, with a name label, a detail text box and a close
 * control. A text watcher keeps a flag that is true only while the detail holds 30 to 300
 * characters, and callers read it through getIsTextEnough. The static addChosen builds one row for
 * each newly chosen expertise and keeps four caller-owned structures in step: the container
 * layout, the name list, the list of detail entities and the list of rows. Each row's close
 * control undoes its own entries in all four.
 */
package com.selvelix.jingyingquanzi.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.model.ExpertiseBean;
import com.selvelix.jingyingquanzi.model.MeetDetailBean;

import java.util.ArrayList;

public class MyExpertiseView extends LinearLayout {

    private TextView tv_expertise_name;
    private EditText et_expertise_detail;
    private TextView tv_close;

    /**
     * Starts as false, so a row that has never been edited counts as too short.
     */
    private boolean isTextEnough = false;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both ends are inclusive: 29 characters gives false, 30 and 300 give true, and 301
            // gives false.
            if (s.length() >= 30 && s.length() <= 300) {
                isTextEnough = true;
            } else {
                isTextEnough = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public MyExpertiseView(Context context) {
        super(context);
        init(context);
    }

    public MyExpertiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyExpertiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean getIsTextEnough() {
        return isTextEnough;
    }

    public void setExpertiseName(String expertiseName) {
        tv_expertise_name.setText(expertiseName);
    }

    public void setExpertiseDetail(String expertiseDetail) {
        et_expertise_detail.setText(expertiseDetail);
        // Setting the text also fires the watcher, so the length flag is refreshed; the cursor is
        // then placed after the last character.
        et_expertise_detail.setSelection(expertiseDetail.length());
    }

    public String getExpertiseDetail() {
        return et_expertise_detail.getText().toString();
    }

    /**
     * The close control does nothing until a listener is set here; addChosen sets one for each row
     * it creates.
     */
    public void setOnClearClickListener(OnClickListener onClearClickListener) {
        tv_close.setOnClickListener(onClearClickListener);
    }

    /**
     * 选择领域后：每个新领域（不含同名）加一行话题，可删除（约见、报名聚会）
     */
    public static void addChosen(final LinearLayout ll_expertise, ArrayList<ExpertiseBean> expertiseBeans, final ArrayList<String> expertiseNames,
                                 final ArrayList<MeetDetailBean.ExpertiseDetailsEntity> expertiseDetails, final ArrayList<MyExpertiseView> myExpertiseViews) {
        for (ExpertiseBean expertiseBean : expertiseBeans) {
            //不包含同名
            if (expertiseNames.contains(expertiseBean.getName())) {
                continue;
            }
            final MeetDetailBean.ExpertiseDetailsEntity expertiseDetail = new MeetDetailBean.ExpertiseDetailsEntity();
            expertiseDetail.setExpertiseId(expertiseBean.get_id());
            expertiseDetail.setExpertiseName(expertiseBean.getName());
            final MyExpertiseView myExpertiseView = new MyExpertiseView(ll_expertise.getContext());
            myExpertiseView.setExpertiseName(expertiseBean.getName());
            //删除方法
            myExpertiseView.setOnClearClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_expertise.removeView(myExpertiseView);
                    expertiseNames.remove(expertiseDetail.getExpertiseName());
                    expertiseDetails.remove(expertiseDetail);
                    myExpertiseViews.remove(myExpertiseView);
                }
            });
            expertiseNames.add(expertiseBean.getName());
            expertiseDetails.add(expertiseDetail);
            ll_expertise.addView(myExpertiseView);
            myExpertiseViews.add(myExpertiseView);
        }
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_my_expertise, this);
        tv_expertise_name = (TextView) view.findViewById(R.id.tv_expertise_name);
        et_expertise_detail = (EditText) view.findViewById(R.id.et_expertise_detail);
        tv_close = (TextView) view.findViewById(R.id.tv_close);

        et_expertise_detail.addTextChangedListener(textWatcher);
    }
}
