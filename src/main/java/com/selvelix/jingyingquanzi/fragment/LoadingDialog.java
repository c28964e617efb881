/*
 * A dialog fragment that shows a loading message with no title bar. newInstance stores the message
 * in the fragment arguments, and onCreateView reads it back into the layout's text view.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends DialogFragment {

    /**
     * The message lives in the arguments rather than in a field, so it survives when the framework
     * recreates the fragment.
     */
    public static LoadingDialog newInstance(String msg) {
        LoadingDialog loadingDialog = new LoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        loadingDialog.setArguments(bundle);
        return loadingDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is requested before the view is returned because a window feature can only be
        // requested before the dialog's content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        ((TextView) view.findViewById(R.id.tv_loading_msg)).setText(getArguments().getString("msg"));
        return view;
    }
}
