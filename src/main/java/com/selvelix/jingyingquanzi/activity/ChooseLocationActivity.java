package com.selvelix.jingyingquanzi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.adapter.LocationAdapter;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.db.DataBaseHelper;
import com.selvelix.jingyingquanzi.model.LocationBean;
import com.selvelix.jingyingquanzi.utils.KeyBoardUtil;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 选择地点页
 */
public class ChooseLocationActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private TextView tv_title;
    private EditText et_input;
    private TextView tv_history;
    private ListView lv_search_result;
    private LocationAdapter locationAdapter;
    private ArrayList<LocationBean> locationBeans;
    private SuggestionSearch suggestionSearch;

    private boolean isHistory = true;

    public static void actionStart(Context context, int requestCode) {
        Intent intent = new Intent(context, ChooseLocationActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location);
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(ChooseLocationActivity.this, R.id.tv_title);
        tv_title.setText("地 点");
        et_input = ViewUtils.findViewById(ChooseLocationActivity.this, R.id.et_input);
        et_input.addTextChangedListener(new SearchTextWatcher());
        tv_history = ViewUtils.findViewById(ChooseLocationActivity.this, R.id.tv_history);
        lv_search_result = ViewUtils.findViewById(ChooseLocationActivity.this, R.id.lv_search_result);
        lv_search_result.setOnItemClickListener(this);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(new SearchResult());
        locationBeans = DataBaseHelper.getInstance(ChooseLocationActivity.this)
                .getAllLocationHistories();
        locationAdapter = new LocationAdapter(
                ChooseLocationActivity.this, locationBeans, true);
        lv_search_result.setAdapter(locationAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.tv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isHistory) {
            et_input.setText(locationBeans.get(position).getName());
            et_input.setSelection(et_input.getText().length());
        } else {
            DataBaseHelper.getInstance(ChooseLocationActivity.this)
                    .insertLocationHistory(locationBeans.get(position));
            Intent intent = new Intent();
            intent.putExtra("location", locationBeans.get(position).getName());
            intent.putExtra("city", locationBeans.get(position).getCity());
            intent.putExtra("lat", locationBeans.get(position).getLat());
            intent.putExtra("lng", locationBeans.get(position).getLng());
            setResult(1, intent);
            finish();
        }
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (StringUtils.isBlank(s.toString())) {
                isHistory = true;
                tv_history.setText("历史记录");
                locationBeans.clear();
                locationBeans = DataBaseHelper.getInstance(ChooseLocationActivity.this)
                        .getAllLocationHistories();
                locationAdapter.setLocationBeans(locationBeans);
                locationAdapter.setIsHistory(true);
            } else {
                isHistory = false;
                tv_history.setText("搜索结果");
                locationBeans.clear();
                locationAdapter.setLocationBeans(locationBeans);
                locationAdapter.setIsHistory(false);
                if (GlobalValue.getInstance().getLat() != Double.MIN_VALUE
                        && GlobalValue.getInstance().getLng() != Double.MIN_VALUE) {
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                            .keyword(s.toString()).city("")
                            .location(new LatLng(GlobalValue.getInstance().getLat(),
                                    GlobalValue.getInstance().getLng())));
                } else {
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                            .keyword(s.toString()).city(""));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private class SearchResult implements OnGetSuggestionResultListener {

        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
                return;
            }
            locationBeans.clear();
            for (SuggestionResult.SuggestionInfo suggestionsInfo : suggestionResult
                    .getAllSuggestions()) {
                // skip an incomplete suggestion (no city, name or point)
                if (StringUtils.isBlank(suggestionsInfo.city)
                        || StringUtils.isBlank(suggestionsInfo.key)
                        || suggestionsInfo.pt == null) {
                    continue;
                }
                LocationBean locationBean = new LocationBean();
                locationBean.setCity(suggestionsInfo.city);
                locationBean.setName(suggestionsInfo.key);
                locationBean.setLat(suggestionsInfo.pt.latitude);
                locationBean.setLng(suggestionsInfo.pt.longitude);
                locationBeans.add(locationBean);
            }
            locationAdapter.setLocationBeans(locationBeans);
            locationAdapter.setIsHistory(false);
        }
    }

    @Override
    protected void onDestroy() {
        suggestionSearch.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        KeyBoardUtil.closeKeybord(et_input, ChooseLocationActivity.this);
        super.onStop();
    }
}
