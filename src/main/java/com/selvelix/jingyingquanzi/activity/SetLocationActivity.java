/*
 * Lets the user pick a province and then a city from the local database and returns both to the
 * calling activity as a result. The type field records which of three contents the single list
 * shows: provinces, the cities of the chosen province, or search results. Item clicks, the back
 * button and the back key all branch on it. Picking a city or a search result sets result code 1
 * with "province" and "city" extras and finishes. actionStartByCity opens directly on a province's
 * city list.
 */
package com.selvelix.jingyingquanzi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.adapter.SearchSetLocationAdapter;
import com.selvelix.jingyingquanzi.adapter.SetLocationAdapter;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.db.DataBaseHelper;
import com.selvelix.jingyingquanzi.model.LocationBean;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 设置城市
 */
public class SetLocationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Hides Activity.RESULT_OK, which is -1. Results set here carry 1, so callers compare with
     * SetLocationActivity.RESULT_OK.
     */
    public static final int RESULT_OK = 1; // 设置成功
    private final int IS_PROVINCE = 0; // 省级
    private final int IS_CITY = 1; // 市级
    private final int IS_SEARCH = 2; // 搜索
    /**
     * The values 0 and 1 match the "type" extra that the two start methods put in the intent.
     */
    private int type = IS_PROVINCE; // 当前模式
    private ArrayList<String> provinces; // 省列表
    private ArrayList<String> cities; // 市列表
    private ArrayList<LocationBean> locationBeans = new ArrayList<>(); // 搜索结果地点列表
    /**
     * Kept so that a city result can also report its province.
     */
    private String province; // 所选省份
    private SetLocationAdapter setLocationAdapter; // 地点列表adapter
    private SearchSetLocationAdapter searchSetLocationAdapter; // 搜索列表adapter
    private ListView lv_location; // 地点列表
    private TextView tv_search; // 搜索图标
    private TextView tv_clear_input; // 清除输入图标
    private EditText et_search; // 搜索框

    /**
     * 设置省级地点
     *
     * @param context
     */
    public static void actionStart(Context context, int requestCode) {
        // context must be an Activity, because startActivityForResult is reached through a cast.
        // Type 0 opens the province list.
        Intent intent = new Intent(context, SetLocationActivity.class);
        intent.putExtra("type", 0);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 设置市级地点
     *
     * @param context
     * @param province
     */
    public static void actionStartByCity(Context context, int requestCode, String province) {
        // Type 1 together with the province opens the city list; a blank province falls back to
        // the province list in initViewAndData.
        Intent intent = new Intent(context, SetLocationActivity.class);
        intent.putExtra("province", province);
        intent.putExtra("type", 1);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_search = ViewUtils.findViewById(this, R.id.tv_search);
        tv_search.setOnClickListener(this);
        tv_clear_input = ViewUtils.findViewById(this, R.id.tv_clear_input);
        tv_clear_input.setOnClickListener(this);
        et_search = ViewUtils.findViewById(this, R.id.et_search);
        // Provinces are read once here. The one SetLocationAdapter is then pointed at provinces or
        // cities through setLocations.
        provinces = DataBaseHelper.getInstance(this).getAllProvince();
        setLocationAdapter = new SetLocationAdapter(this, provinces);
        lv_location = ViewUtils.findViewById(this, R.id.lv_location);
        // Both the type extra and a non-blank province are required to open on the city list.
        if (getIntent().getIntExtra("type", 0) == IS_CITY && !StringUtils.isBlank(getIntent().getStringExtra("province"))) {
            province = getIntent().getStringExtra("province");
            cities = DataBaseHelper.getInstance(this).getAllCitiesByProvince(getIntent().getStringExtra("province"));
            setLocationAdapter.setLocations(cities);
            type = IS_CITY;
        } else {
            setLocationAdapter.setLocations(provinces);
            type = IS_PROVINCE;
        }
        lv_location.setAdapter(setLocationAdapter);
        lv_location.setOnItemClickListener(this);
        // The search adapter starts with the empty list; SearchWatcher hands it a new list on each
        // text change.
        searchSetLocationAdapter = new SearchSetLocationAdapter(this, locationBeans);

        // 搜索城市
        et_search.addTextChangedListener(new SearchWatcher());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // The back button steps up one level. From cities it only swaps the adapter's
                // data, because that adapter is still attached. From search it restores the views
                // and reattaches the province adapter.
                switch (type) {
                    // 退出当前页面
                    case IS_PROVINCE:
                        finish();
                        break;
                    case IS_CITY:
                        setLocationAdapter.setLocations(provinces);
                        type = IS_PROVINCE;
                        break;
                    case IS_SEARCH:
                        tv_clear_input.setVisibility(View.GONE);
                        tv_search.setVisibility(View.VISIBLE);
                        et_search.setVisibility(View.INVISIBLE);
                        type = IS_PROVINCE;
                        setLocationAdapter.setLocations(provinces);
                        lv_location.setAdapter(setLocationAdapter);
                        break;
                }
                break;

            case R.id.tv_search:
                // In search mode, item clicks index locationBeans instead of provinces or cities.
                type = IS_SEARCH;
                et_search.setText("");
                tv_clear_input.setVisibility(View.VISIBLE);
                tv_search.setVisibility(View.GONE);
                et_search.setVisibility(View.VISIBLE);
                lv_location.setAdapter(searchSetLocationAdapter);
                break;
            case R.id.tv_clear_input:
                // Leaving search always returns to the province list, even if search was opened
                // while cities were shown.
                tv_clear_input.setVisibility(View.GONE);
                tv_search.setVisibility(View.VISIBLE);
                et_search.setVisibility(View.INVISIBLE);
                type = IS_PROVINCE;
                setLocationAdapter.setLocations(provinces);
                lv_location.setAdapter(setLocationAdapter);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up one level like tv_back and closes the page only from the province list.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        // In the province list the key finishes the page. The city and search cases step up one
        // level and consume the key by returning true.
        switch (type) {
            case IS_PROVINCE:
                finish();
                break;
            case IS_CITY:
                setLocationAdapter.setLocations(provinces);
                type = IS_PROVINCE;
                return true;
            case IS_SEARCH:
                tv_clear_input.setVisibility(View.GONE);
                tv_search.setVisibility(View.VISIBLE);
                et_search.setVisibility(View.INVISIBLE);
                type = IS_PROVINCE;
                setLocationAdapter.setLocations(provinces);
                lv_location.setAdapter(setLocationAdapter);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (type) {
            case IS_PROVINCE:
                // Positions map straight onto provinces, since this list has no header views.
                province = provinces.get(position);
                cities = DataBaseHelper.getInstance(this).getAllCitiesByProvince(province);
                setLocationAdapter.setLocations(cities);
                type = IS_CITY;
                break;
            case IS_CITY:
                // The result pairs the remembered province with the tapped city.
                Intent intent = new Intent();
                intent.putExtra("province", province);
                intent.putExtra("city", cities.get(position));
                setResult(RESULT_OK, intent);
                finish();
                break;
            case IS_SEARCH:
                Intent intent1 = new Intent();
                // A search result carries its own province and city, so no province needs to have
                // been picked.
                intent1.putExtra("province", locationBeans.get(position).getProvince());
                intent1.putExtra("city", locationBeans.get(position).getCity());
                setResult(RESULT_OK, intent1);
                finish();
                break;
        }
    }

    /**
     * 搜索框监听事件
     */
    private class SearchWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text change queries the database with the full current text and replaces the
            // result list; the list refreshes on screen only while the search adapter is attached.
            locationBeans = DataBaseHelper.getInstance(SetLocationActivity.this).searchCity(s.toString());
            searchSetLocationAdapter.setLocationBeans(locationBeans);
            searchSetLocationAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
