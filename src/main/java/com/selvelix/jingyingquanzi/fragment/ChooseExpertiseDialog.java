/*
 * Dialog that shows the globally held expertise list as swipeable pages of nine and collects the
 * user's picks. Each item page reports checks through OnCheckCallBack into the expertiseBeans
 * field, which drives the confirm button's label and enabled state. Confirming hands that list to
 * the caller's callback. A last page offers adding a new expertise, which closes this dialog and
 * opens AddExpertiseDialog with the same callback. A row of dots, one per page, marks the current
 * page.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseDialogFragment;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.ExpertiseBean;
import com.selvelix.jingyingquanzi.utils.ScreenUtils;
import com.selvelix.jingyingquanzi.view.CircleView;

import java.util.ArrayList;

public class ChooseExpertiseDialog extends BaseDialogFragment implements View.OnClickListener {

    private ViewPager vp_expertise;

    /**
     * Pages in display order, item pages then the add page; index i here matches index i in
     * circleViews.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private ArrayList<CircleView> circleViews = new ArrayList<>();

    private LinearLayout ll_labels;

    private OnChooseExpertiseCallBack onChooseExpertiseCallBack;

    private TextView tv_confirm_choose;

    /**
     * Currently checked items in check order, shared across all pages.
     */
    private ArrayList<ExpertiseBean> expertiseBeans = new ArrayList<>();

    private AddExpertiseDialog addExpertiseDialog;



    public static ChooseExpertiseDialog newInstance(OnChooseExpertiseCallBack onChooseExpertiseCallBack) {
        ChooseExpertiseDialog chooseExpertiseDialog = new ChooseExpertiseDialog();
        chooseExpertiseDialog.setOnChooseExpertiseCallBack(onChooseExpertiseCallBack);
        return chooseExpertiseDialog;
    }


    public void setOnChooseExpertiseCallBack(OnChooseExpertiseCallBack onChooseExpertiseCallBack) {
        this.onChooseExpertiseCallBack = onChooseExpertiseCallBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_choose_expertise, null);
        view.findViewById(R.id.tv_close).setOnClickListener(this);
        tv_confirm_choose = (TextView) view.findViewById(R.id.tv_confirm_choose);
        tv_confirm_choose.setOnClickListener(this);
        ll_labels = (LinearLayout) view.findViewById(R.id.ll_labels);
        vp_expertise = (ViewPager) view.findViewById(R.id.vp_expertise);
        // Slices the global list into pages of up to nine: 20 items give i = 0, 9, 18 and pages of
        // 9, 9 and 2. An empty list creates no item page, leaving only the add page.
        for (int i = 0; i < GlobalValue.getInstance().getExpertiseBeans().size(); i += 9) {
            // This local list shadows the field of the same name, hence ChooseExpertiseDialog.this
            // below.
            ArrayList<ExpertiseBean> expertiseBeans = new ArrayList<ExpertiseBean>();
            for (int j = 0;j < 9;j++) {
                // Cuts the last page short where the list ends, e.g. at i = 18, j = 2 for 20
                // items.
                if (i + j != GlobalValue.getInstance().getExpertiseBeans().size()) {
                    expertiseBeans.add(GlobalValue.getInstance().getExpertiseBeans().get(i+j));
                } else {
                    break;
                }
            }
            fragments.add(ChooseExpertisePageFragment.newInstance(expertiseBeans, new ChooseExpertisePageFragment.OnCheckCallBack() {
                @Override
                public void onCheck(boolean isCheck, ExpertiseBean expertiseBean) {
                    if (isCheck) {
                        ChooseExpertiseDialog.this.expertiseBeans.add(expertiseBean);
                    } else {
                        // Unchecking removes the bean again, so the confirm count follows the
                        // checks on all pages.
                        ChooseExpertiseDialog.this.expertiseBeans.remove(expertiseBean);
                    }
                    if (ChooseExpertiseDialog.this.expertiseBeans.size() > 0) {
                        tv_confirm_choose.setAlpha(1f);
                        // The label shows the count, e.g. two checks give "确 认 这 2 项"; at zero the
                        // button is dimmed and disabled.
                        tv_confirm_choose.setText("确 认 这 " + ChooseExpertiseDialog.this.expertiseBeans.size() + " 项");
                        tv_confirm_choose.setEnabled(true);
                    } else {
                        tv_confirm_choose.setAlpha(0.5f);
                        tv_confirm_choose.setText("未选择");
                        tv_confirm_choose.setEnabled(false);
                    }
                }
            }));
            // One dot per page, added together with the page.
            addCircleView();
        }

        fragments.add(AddExpertiseFragment.newInstance(new AddExpertiseFragment.OnAddExpertiseCB() {
            @Override
            public void addExpertise() {
                // This dialog is dismissed first, and the add dialog is shown on the activity's
                // fragment manager rather than this dialog's child manager.
                dismiss();
                addExpertiseDialog = AddExpertiseDialog.newInstance(onChooseExpertiseCallBack);
                addExpertiseDialog.show(getActivity().getSupportFragmentManager(),TAG);
            }
        }));
        // Dot for the add page.
        addCircleView();
        vp_expertise.setAdapter(new ExpertiseAdapter(getChildFragmentManager(), fragments));
        vp_expertise.addOnPageChangeListener(new ExpertisePagerListener());
        // Keeps up to 20 pages on each side of the current one alive instead of destroying them
        // while swiping.
        vp_expertise.setOffscreenPageLimit(20);
        vp_expertise.setCurrentItem(0);
        // The page listener reports only page changes, so the first dot is coloured here.
        refreshCircleView(0);
        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                dismiss();
                break;
            case R.id.tv_confirm_choose:
                // With no callback the button does nothing and the dialog stays open.
                if (onChooseExpertiseCallBack != null) {
                    onChooseExpertiseCallBack.onChooseExpertiseCallBack(expertiseBeans);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void addCircleView() {
        CircleView circleView = new CircleView(getActivity());
        // Each dot is 20 by 7 dp.
        circleView.setLayoutParams(new ActionBar.LayoutParams(ScreenUtils.dipToPx(getActivity(), 20),
                ScreenUtils.dipToPx(getActivity(), 7)));
        circleViews.add(circleView);
        ll_labels.addView(circleView);
    }

    /**
     * Colours the dot at position with key0 and every other dot gray.
     */
    private void refreshCircleView(int position) {
        for (int i = 0; i < circleViews.size(); i++) {
            if (position == i) {
                circleViews.get(position).setmBGColor(getResources().getColor(R.color.key0));
            } else {
                circleViews.get(i).setmBGColor(getResources().getColor(R.color.gray));
            }
        }
    }


    public interface OnChooseExpertiseCallBack {
        void onChooseExpertiseCallBack(ArrayList<ExpertiseBean> expertiseBeans);
    }

    private class ExpertisePagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            refreshCircleView(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class ExpertiseAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public ExpertiseAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
