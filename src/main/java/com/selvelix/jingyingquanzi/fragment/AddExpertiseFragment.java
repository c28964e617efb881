/*
 * Fragment with a single tap target that reports a request to add a new expertise through a
 * callback supplied at creation.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseFragment;

/**
 * Last page of ChooseExpertiseDialog: a tap asks to create a new expertise.
 */
public class AddExpertiseFragment extends BaseFragment {

    private OnAddExpertiseCB onAddExpertiseCB;

    public static Fragment newInstance(OnAddExpertiseCB onAddExpertiseCB) {
        AddExpertiseFragment addExpertiseFragment = new AddExpertiseFragment();
        // The callback is stored directly on the instance rather than in the arguments bundle.
        addExpertiseFragment.onAddExpertiseCB = onAddExpertiseCB;
        return addExpertiseFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_expertise, container, false);
        view.findViewById(R.id.tv_add_new_expertise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the tap to the owner; nothing else happens here.
                onAddExpertiseCB.addExpertise();
            }
        });
        return view;
    }

    public interface OnAddExpertiseCB {
        void addExpertise();
    }
}
