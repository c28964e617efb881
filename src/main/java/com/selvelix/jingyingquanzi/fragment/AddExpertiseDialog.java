/*
 * Dialog that lets the user type a new expertise name and submit it to the server. The add button
 * starts disabled, and a text watcher enables it only while the text is not blank and at most ten
 * characters long. Pressing the button posts the name; on success the parsed reply goes to the
 * callback supplied at creation and the dialog closes. A failed request leaves the dialog open
 * with the text kept.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseDialogFragment;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddExpertiseDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Receives the parsed server reply after a successful add; may be null, in which case the
     * dialog just closes.
     */
    private ChooseExpertiseDialog.OnChooseExpertiseCallBack onChooseExpertiseCallBack;

    private TextView tv_add_expertise;

    private EditText et_expertise_name;

    public static AddExpertiseDialog newInstance(ChooseExpertiseDialog.OnChooseExpertiseCallBack onChooseExpertiseCallBack) {
        AddExpertiseDialog addExpertiseDialog = new AddExpertiseDialog();
        addExpertiseDialog.setOnChooseExpertiseCallBack(onChooseExpertiseCallBack);
        return addExpertiseDialog;
    }

    public void setOnChooseExpertiseCallBack(ChooseExpertiseDialog.OnChooseExpertiseCallBack onChooseExpertiseCallBack) {
        this.onChooseExpertiseCallBack = onChooseExpertiseCallBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No title bar, and touching outside the dialog does not close it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_add_expertise,null);
        tv_add_expertise = (TextView) view.findViewById(R.id.tv_add_expertise);
        tv_add_expertise.setOnClickListener(this);
        et_expertise_name = (EditText) view.findViewById(R.id.et_expertise_name);
        et_expertise_name.addTextChangedListener(new ExpertiseNameWatcher());
        view.findViewById(R.id.tv_close).setOnClickListener(this);
        // Disabled until the watcher sees valid text, because the field starts empty.
        tv_add_expertise.setAlpha(0.5f);
        tv_add_expertise.setEnabled(false);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_expertise:
                addExpertise(et_expertise_name.getText().toString());
                break;

            case R.id.tv_close:
                dismiss();
                break;

            default:
                break;
        }
    }

    private void addExpertise(String expertiseName) {
        Map<String ,String> paramsMap = new HashMap<>();
        paramsMap.put("name",expertiseName);
        // The body is a JSON object with the single field name, e.g. {"name":"Design"}.
        HttpUtils_2.getInstance(getActivity()).sendPostRequest(TAG, "http://app.example/app/expertise/add", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                if (onChooseExpertiseCallBack != null) {
                    // The callback takes the list that JSONParser.addExpertise builds from the
                    // reply, the same type ChooseExpertiseDialog passes on confirm.
                    onChooseExpertiseCallBack.onChooseExpertiseCallBack(JSONParser.addExpertise(jsonObject));
                }
                dismiss();
            }

            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                // Only the base handling runs; the dialog stays open so the user can retry.
                super.onFailed(errorType, errorCode, msg);
            }
        });
    }

    private class ExpertiseNameWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Valid means at most 10 characters and not blank per StringUtils.isBlank: 11
            // characters disable the button whatever they are, while "Design" enables it.
            if (s.length() > 10 || StringUtils.isBlank(s.toString())) {
                tv_add_expertise.setAlpha(0.5f);
                tv_add_expertise.setEnabled(false);
            } else {
                tv_add_expertise.setAlpha(1f);
                tv_add_expertise.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

}
