/*
 * Shows one result list that switches between experts and parties, filled page by page from two
 * POST endpoints. The radio group sets isParty, and each search path goes through startSearch,
 * which picks the expert or party request and then hides the keyboard. Each reply either replaces
 * the list and its adapter (offset 0) or appends to it, then sets skip to the list size so the
 * next pull-up asks for the following page. A grid of popular fields is loaded once at startup and
 * kept as a list header while the expert search is blank; tapping a field fills the search box and
 * searches again.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.adapter.PopularExpertiseAdapter;
import com.selvelix.jingyingquanzi.adapter.SearchExpertiseAdapter;
import com.selvelix.jingyingquanzi.adapter.SearchPartyAdapter;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.model.ExpertDetailBean;
import com.selvelix.jingyingquanzi.model.PartyDetailBean;
import com.selvelix.jingyingquanzi.model.PopularExpertiseBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.KeyBoardUtil;
import com.selvelix.jingyingquanzi.utils.ScreenUtils;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener2 {
    private EditText et_search_content; // 搜索框
    private TextView tv_clear_input; // 清除输入
    private PullToRefreshListView lv_search_result; // 搜索结果列表
    private RadioGroup rg_search; // 标签切换
    private RadioButton rb_expert; // 菁英
    private GridView gv_popular_expertise; // 热门领域
    /**
     * Read by both reply callbacks to drop replies for the other tab, and by the item click
     * listener to choose which list a position indexes.
     */
    private boolean isParty = false; // 是不是在搜索聚会
    private ArrayList<ExpertDetailBean> expertDetailBeans = new ArrayList<>(); // 达人列表
    private ArrayList<PartyDetailBean> partyDetailBeans = new ArrayList<>(); // 聚会列表
    /**
     * Offset for the next page. It is set to the current list size after each successful reply and
     * reset to 0 on pull-down.
     */
    private int skip = 0; // 跳过的条数
    /**
     * Page size. A reply that leaves the list shorter than offset + limit is treated as the last
     * page.
     */
    private final int limit = 20; // 拉取的条数
    /**
     * Stays null until the popular-field request succeeds; addPopularView does nothing while it is
     * null.
     */
    private ArrayList<PopularExpertiseBean> expertiseBeans; // 热门领域
    private PopularExpertiseAdapter popularExpertiseAdapter;
    private SearchExpertiseAdapter searchExpertiseAdapter;
    private SearchPartyAdapter searchPartyAdapter;

    public static void actionStart(Context context){
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        et_search_content = ViewUtils.findViewById(this, R.id.et_search_content);
        et_search_content.setOnEditorActionListener(new EditTextActionListener());
        tv_clear_input = ViewUtils.findViewById(this, R.id.tv_clear_input);
        tv_clear_input.setOnClickListener(this);
        // Inflated without a parent because it is attached later as a header of the result list,
        // not placed in the layout.
        gv_popular_expertise = (GridView) getLayoutInflater().inflate(R.layout.layout_populer_expertise, null);
        gv_popular_expertise.setOnItemClickListener(new GvItemClickListener());
        lv_search_result = ViewUtils.findViewById(this, R.id.lv_search_result);
        lv_search_result.setOnItemClickListener(new LvItemClickListener());
        lv_search_result.setOnRefreshListener(this);
        // Starts with pull-down only; pull-up is turned on once a full page has arrived.
        lv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        rg_search = ViewUtils.findViewById(this, R.id.rg_search);
        rg_search.setOnCheckedChangeListener(this);
        rb_expert = ViewUtils.findViewById(this, R.id.rb_expert);
        // Runs at most once: it unregisters itself, and onCheckedChanged also unregisters it, so
        // after any tab change taps on this button are handled only through onCheckedChanged.
        rb_expert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search_content.setHint("  搜 索 菁 英 的 名 字 、 领 域");
                // GONE removes the popular-field header, and offset 0 replaces the whole expert
                // list.
                searchExpertList(View.GONE, "", 0);
                rb_expert.setOnClickListener(null);
            }
        });
        // 获取热门领域
        getPopularExpterise();
        // 获取全部达人列表
        searchExpertList(View.VISIBLE, "", 0);
    }

    @Override
    public void onClick(View v) {
        // The clear button doubles as a close button. With text in the box it empties the box and
        // searches again from offset 0; with blank text it finishes the page.
        switch (v.getId()){
            case R.id.tv_clear_input:
                if (!StringUtils.isBlank(et_search_content.getText().toString())) {
                    et_search_content.setText("");
                    startSearch(0);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab change searches from offset 0 with the current text, so the new tab's reply
        // builds a fresh adapter instead of appending.
        switch (checkedId){
            case R.id.rb_expert:
                isParty = false;
                startSearch(0);
                et_search_content.setHint("  搜 索 菁 英 的 名 字 、 领 域");
                break;
            case R.id.rb_party:
                isParty = true;
                startSearch(0);
                et_search_content.setHint("  找 找 身 边 的 聚 会");
                break;
        }
        rb_expert.setOnClickListener(null);
    }

    /**
     * 获取热门技能列表
     */
    private void getPopularExpterise(){
        Map<String, String> paramsMap = new HashMap<>();
        // Sends an empty JSON body. On success it builds the grid adapter and reattaches the grid
        // as a header sized to its row count.
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/expertise/popularExpertise", new JSONObject(paramsMap), new HttpRequestCallBack(){
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                expertiseBeans = JSONParser.getPopularExpertise(jsonObject);
                gv_popular_expertise.setVisibility(View.VISIBLE);
                popularExpertiseAdapter = new PopularExpertiseAdapter(SearchActivity.this, expertiseBeans);
                gv_popular_expertise.setAdapter(popularExpertiseAdapter);
                addPopularView();
            }
        });
    }

    /**
     * 到顶部刷新
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always reloads from the first page.
        skip = 0;
        startSearch(skip);
    }

    /**
     * 到底部加载更多
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up continues from the offset stored by the last successful reply.
        startSearch(skip);
    }

    /**
     * 搜索达人列表
     */
    private void searchExpertList(final int gvVisible, String keyword, final int s){
        // s is the offset and also decides between append and replace. gvVisible decides whether
        // the popular grid header is removed (GONE) or re-added.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("keyword", keyword);
        paramsMap.put("skip", s + "");
        paramsMap.put("limit", limit + "");
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/search/expertList", new JSONObject(paramsMap), new HttpRequestCallBack(){
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                // The refresh indicator is stopped in both outcomes, before the stale-tab check,
                // so it never stays spinning after a tab switch.
                lv_search_result.onRefreshComplete();
                ToastUtils.showToast(msg);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                lv_search_result.onRefreshComplete();
                // A reply that arrives after the switch to the party tab must not replace its list.
                if (isParty) return;
                if (s != 0){
                    expertDetailBeans.addAll(JSONParser.searchExpert(jsonObject, s));
                    // Appending requires that an offset-0 reply has already created
                    // searchExpertiseAdapter in this tab.
                    searchExpertiseAdapter.notifyDataSetChanged();
                } else {
                    // A new list object and a new adapter replace the old ones; later pages are
                    // appended to this list.
                    expertDetailBeans = JSONParser.searchExpert(jsonObject, s);
                    searchExpertiseAdapter = new SearchExpertiseAdapter(SearchActivity.this, expertDetailBeans);
                    lv_search_result.setAdapter(searchExpertiseAdapter);
                }
                if (gvVisible == View.GONE) lv_search_result.getRefreshableView().removeHeaderView(gv_popular_expertise);
                else addPopularView();
                // Example: a first page of 20 items sets skip to 20, so the next pull-up sends
                // skip=20.
                skip = expertDetailBeans.size();
                // Example: with s=20 and limit 20, a list of 35 is below 40, so pull-up is
                // disabled; a list of 40 keeps both directions.
                if (expertDetailBeans.size() < s + limit){
                    lv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv_search_result.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }
        });
    }

    /**
     * 搜索聚会
     * @param keyword
     * @param s
     */
    private void searchPartyList(String keyword, final int s){
        // Mirrors searchExpertList for parties, but never shows the popular grid.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("keyword", keyword);
        paramsMap.put("skip", s + "");
        paramsMap.put("limit", limit + "");
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/search/partyList", new JSONObject(paramsMap), new HttpRequestCallBack(){
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                lv_search_result.onRefreshComplete();
                ToastUtils.showToast(msg);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                lv_search_result.onRefreshComplete();
                // Likewise a party reply that arrives after the switch to the expert tab.
                if (!isParty) return;
                if (s != 0){
                    // Unlike the expert parser, the party parser is not given the offset.
                    partyDetailBeans.addAll(JSONParser.searchParty(jsonObject));
                    searchPartyAdapter.notifyDataSetChanged();
                } else {
                    partyDetailBeans = JSONParser.searchParty(jsonObject);
                    searchPartyAdapter = new SearchPartyAdapter(SearchActivity.this, partyDetailBeans);
                    lv_search_result.setAdapter(searchPartyAdapter);
                }
                skip = partyDetailBeans.size();
                // The popular grid header is always removed while parties are shown.
                lv_search_result.getRefreshableView().removeHeaderView(gv_popular_expertise);
                if (partyDetailBeans.size() < s + limit){
                    lv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv_search_result.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }
        });
    }

    /**
     * 开始搜索
     */
    private void startSearch(int s){
        // 搜索聚会
        if (isParty){
            // The party search sends the text as it is, even when it is blank.
            searchPartyList(et_search_content.getText().toString(), s);
        } else {
            // 搜索菁英
            if (StringUtils.isBlank(et_search_content.getText().toString())){
                // 搜索内容为空时显示热门领域
                searchExpertList(View.VISIBLE, et_search_content.getText().toString(), s);
            } else {
                // 搜索内容不为空时隐藏热门领域
                searchExpertList(View.GONE, et_search_content.getText().toString(), s);
            }
        }
        // 收起键盘
        KeyBoardUtil.closeKeybord(et_search_content, this);
    }


    /**
     * item的点击事件
     */
    private class LvItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isParty){
                // Positions include header views, such as the popular grid, so the header count is
                // subtracted to index the data list; with two headers, position 2 maps to item 0.
                PartyDetailActivity.actionStart(SearchActivity.this, partyDetailBeans.get(position - lv_search_result.getRefreshableView().getHeaderViewsCount()).get_id());
            } else {
                ExpertDetailActivity.actionStart(SearchActivity.this, expertDetailBeans.get(position - lv_search_result.getRefreshableView().getHeaderViewsCount()).get_id());
            }
        }
    }

    /**
     * edittext的键盘监听事件
     */
    private class EditTextActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action starts a search. Returning false leaves the
            // default editor-action handling in place.
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                startSearch(0);
            }
            return false;
        }
    }

    /**
     * 添加热门搜索view
     */
    private void addPopularView(){
        // measure(0,0) measures with UNSPECIFIED specs; the measured height is then used as the
        // height of one row.
        gv_popular_expertise.measure(0,0);
        if (expertiseBeans!=null){
            int column = 0;
            // Rows are the item count divided by 3 and rounded up: 7 items give 3 rows, 6 items
            // give 2.
            if (expertiseBeans.size() % 3 == 0) {
                column = expertiseBeans.size() / 3;
            } else {
                column = expertiseBeans.size() / 3 + 1;
            }
            // Example: 3 rows with a measured height of 40px and 10dp = 30px give 3×40 + 3×30 =
            // 210px.
            int height = gv_popular_expertise.getMeasuredHeight() * column + ScreenUtils.dipToPx(this, 10) * column;
            gv_popular_expertise.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            // 重新添加热门领域头部
            lv_search_result.getRefreshableView().removeHeaderView(gv_popular_expertise);
            lv_search_result.getRefreshableView().addHeaderView(gv_popular_expertise);
        }
    }

    /**
     * 热门领域的ItemClick事件
     */
    private class GvItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            et_search_content.setText(expertiseBeans.get(position).getName());
            // Moves the cursor to the end of the inserted name. The text is now non-blank, so an
            // expert search removes the grid header.
            et_search_content.setSelection(et_search_content.getText().length());
            startSearch(0);
        }
    }
}
