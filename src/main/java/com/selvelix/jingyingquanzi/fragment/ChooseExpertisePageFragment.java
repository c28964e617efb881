/*
 * Shows a grid of expertise items on one page and passes each check or uncheck from the grid's
 * adapter on to a listener given at creation. The item list travels in the fragment arguments
 * under "expertiseBeans". The listener is kept only in a field, not in the arguments, so it is set
 * through newInstance or setOnCheckCallBack.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.adapter.ChooseExpertiseAdapter;
import com.selvelix.jingyingquanzi.base.BaseFragment;
import com.selvelix.jingyingquanzi.model.ExpertiseBean;

import java.util.ArrayList;

public class ChooseExpertisePageFragment extends BaseFragment{


    private GridView gv_expertise;
    private ChooseExpertiseAdapter chooseExpertiseAdapter;
    private OnCheckCallBack onCheckCallBack;

    public static ChooseExpertisePageFragment newInstance(ArrayList<ExpertiseBean> expertiseBeanList, OnCheckCallBack onCheckCallBack){
        ChooseExpertisePageFragment chooseExpertisePageFragment = new ChooseExpertisePageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("expertiseBeans",expertiseBeanList);
        chooseExpertisePageFragment.setArguments(bundle);
        chooseExpertisePageFragment.setOnCheckCallBack(onCheckCallBack);
        return chooseExpertisePageFragment;
    }

    public void setOnCheckCallBack(OnCheckCallBack onCheckCallBack) {
        this.onCheckCallBack = onCheckCallBack;
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_expertise,null);
        gv_expertise = (GridView) view.findViewById(R.id.gv_expertise);
        // The adapter is built once for each fragment instance from the argument list, and the
        // same object is reused when the view is created again.
        if(chooseExpertiseAdapter == null){
            chooseExpertiseAdapter = new ChooseExpertiseAdapter(getActivity(),getArguments().getParcelableArrayList("expertiseBeans"));
        }
        // A new relay is attached on each view creation, and it reads onCheckCallBack when an
        // event arrives. A listener set after onCreateView still gets events, and while the field
        // is null the events are dropped.
        chooseExpertiseAdapter.setOnCheckCallBack(new ChooseExpertiseAdapter.OnCheckCallBack() {
            @Override
            public void onCheck(boolean isCheck,ExpertiseBean expertiseBean) {
                if(onCheckCallBack != null){
                    onCheckCallBack.onCheck(isCheck,expertiseBean);
                }
            }
        });
        gv_expertise.setAdapter(chooseExpertiseAdapter);
        // The grid, not the inflated root, becomes the fragment's view.
        return gv_expertise;
    }

    /**
     * Receives the checked state and the item it belongs to, as relayed from the adapter.
     */
    public interface OnCheckCallBack{
        void onCheck(boolean isCheck, ExpertiseBean expertiseBean);
    }


}
