/*
 * Builds the home screen: a pull-to-refresh list made of a header marker, the ongoing meets and
 * parties, and pages of experts, plus menu entries that differ for logged-in users and guests. A
 * refresh sends three posts in sequence (current meets, then current parties, then the first
 * expert page), and each callback starts the next, so the list is rebuilt once, after both side
 * lists are known. Pulling up asks for the next page, using expertNum as the skip offset, and
 * appends it. The menu is re-evaluated from the login state in GlobalValue on every resume.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.adapter.MainAdapter;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.MainExpert;
import com.selvelix.jingyingquanzi.model.MeetDetailBean;
import com.selvelix.jingyingquanzi.model.PartyDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页：菁英列表（头图、正在进行的约见和聚会、分页的菁英），以及各功能入口
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Request code passed to SettingActivity; onActivityResult matches it together with
     * SettingActivity.SIGN_OUT.
     */
    private static final int SETTING_REQUEST = 0;
    private static final int PAGE = 10; // 每页菁英数，不足一页即没有更多

    private PullToRefreshListView lv_main;
    private MainAdapter mainAdapter;
    /**
     * Rows handed to MainAdapter: the string "head", then the meets list and the parties list when
     * they are non-empty, then MainExpert items, and "isNoMore" once a short page arrives. The
     * adapter holds this same list, so appended rows appear after notifyDataSetChanged.
     */
    private ArrayList<Object> mainList = new ArrayList<>();
    /**
     * Number of experts loaded since the last rebuild, used as the skip of the next page; after
     * two full pages it is 20.
     */
    private int expertNum = 0; // 已加载的菁英数
    /**
     * Results of the current-meets and current-parties requests; they are null after a failed
     * request, which leaves that row out.
     */
    private ArrayList<MeetDetailBean> meets;
    private ArrayList<PartyDetailBean> parties;

    /**
     * 已有主页时回到它（关掉它上面的页面），否则新开
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP removes the activities stacked above an existing home screen, and SINGLE_TOP
        // delivers the intent to it through onNewIntent instead of creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        // Every entry gets this activity as its listener and onClick dispatches by id; the user
        // and guest contact-us entries share one case.
        int[] entries = {R.id.tv_search, R.id.tv_my_meet, R.id.tv_my_party, R.id.tv_my_friends, R.id.tv_chat_list,
                R.id.tv_setting, R.id.tv_contact_us, R.id.tv_sign_in, R.id.tv_sign_up, R.id.tv_guest_contact_us};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
        lv_main = (PullToRefreshListView) findViewById(R.id.lv_main);
        lv_main.setOnRefreshListener(this);
        // Only pull-down at first; pull-up is enabled once a full page of experts has arrived.
        lv_main.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent rather than the one that created the
        // activity.
        setIntent(intent);
        // 从其他页面回到主页（登录、注册之后等），重新加载
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a login or sign-out done on another screen is
        // reflected here.
        showMenu();
    }

    /**
     * 登录用户看到各功能入口，游客看到登录和注册
     */
    private void showMenu() {
        boolean isLogin = GlobalValue.getInstance().getLoginBean().isLogin();
        // The two menus are exclusive: exactly one of them is visible.
        findViewById(R.id.ll_user_menu).setVisibility(isLogin ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_guest_menu).setVisibility(isLogin ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                SearchActivity.actionStart(this);
                break;
            case R.id.tv_my_meet:
                MeetListActivity.actionStartMeet(this);
                break;
            case R.id.tv_my_party:
                PartyAndFriendsListActivity.actionStart(this, true);
                break;
            case R.id.tv_my_friends:
                PartyAndFriendsListActivity.actionStart(this, false);
                break;
            case R.id.tv_chat_list:
                ChatListActivity.actionStart(this);
                break;
            case R.id.tv_setting:
                SettingActivity.actionStart(this, SETTING_REQUEST);
                break;
            case R.id.tv_contact_us:
            case R.id.tv_guest_contact_us:
                ContactUsActivity.actionStart(this);
                break;
            case R.id.tv_sign_in:
                LoginActivity.actionStart(this);
                break;
            case R.id.tv_sign_up:
                SignUpActivity.actionStart(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注销后变为游客
        if (requestCode == SETTING_REQUEST && resultCode == SettingActivity.SIGN_OUT) {
            showMenu();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Continues from the number of experts already loaded; the reply is appended instead of
        // rebuilding the list.
        getExperts(expertNum);
    }

    /**
     * 依次取正在进行的约见、聚会和第一页菁英，然后重建列表
     */
    private void refresh() {
        // Step one of the chain; both outcomes move on to getParties, so a failed meets request
        // does not stop the experts from loading.
        post("http://app.example/app/meet/currentList", null, new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                // Clears any earlier result so that a stale meets row is not shown after a failed
                // refresh.
                meets = null;
                getParties();
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                meets = JSONParser.getCurrentMeets(jsonObject);
                getParties();
            }
        });
    }

    private void getParties() {
        post("http://app.example/app/party/currentList", null, new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                parties = null;
                // Skip 0 makes getExperts rebuild the whole list from the meets and parties stored
                // so far.
                getExperts(0);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                parties = JSONParser.getCurrentParties(jsonObject);
                getExperts(0);
            }
        });
    }

    /**
     * 取从 skip 开始的一页菁英；skip 为 0 时重建列表，否则追加
     */
    private void getExperts(final int skip) {
        post("http://app.example/app/expert/list", skip, new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                // The refresh indicator is stopped on failure too; the list keeps its current
                // rows.
                lv_main.onRefreshComplete();
                ToastUtils.showToast(msg);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                lv_main.onRefreshComplete();
                ArrayList<MainExpert> experts = JSONParser.getMainExpertList(jsonObject);
                if (skip == 0) {
                    // On a rebuild, a fresh list starts with the header marker.
                    mainList = new ArrayList<>();
                    mainList.add("head");
                    // Each side list is added whole as a single row; a null or empty list adds no
                    // row.
                    if (meets != null && meets.size() > 0) mainList.add(meets);
                    if (parties != null && parties.size() > 0) mainList.add(parties);
                    // Reset so that the next pull-up starts at a skip equal to this page's size.
                    expertNum = 0;
                }
                mainList.addAll(experts);
                expertNum += experts.size();
                // 不足一页：加上"没有更多"，关闭上拉
                if (experts.size() < PAGE) {
                    // Example: a page of 7 experts, with PAGE at 10, adds the end marker and turns
                    // pull-up off. Exactly 10 keeps pull-up on, and if the next page then comes
                    // back empty, that page adds the marker.
                    mainList.add("isNoMore");
                    lv_main.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv_main.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (skip == 0) {
                    // 轮播行只在新建时读数据，所以每次重建都用新的 adapter；监听要在 setAdapter 之前设置
                    mainAdapter = new MainAdapter(MainActivity.this, mainList);
                    mainAdapter.setMeetVPListener(pagerTouchListener);
                    mainAdapter.setPartyVPListener(pagerTouchListener);
                    lv_main.setAdapter(mainAdapter);
                } else {
                    // Rows were appended to the list the adapter already holds, so notifying the
                    // existing adapter is enough.
                    mainAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends a POST tagged with this activity's TAG, so BaseActivity.onDestroy can cancel it. A
     * null skip sends an empty JSON body; otherwise the body is {"skip": n}.
     */
    private void post(String url, Integer skip, HttpRequestCallBack callBack) {
        JSONObject params = new JSONObject();
        try {
            if (skip != null) params.put("skip", skip.intValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, url, params, callBack);
    }

    /**
     * 横向滑动轮播时不让列表和下拉刷新抢走手势
     */
    private View.OnTouchListener pagerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Interception is disallowed while the finger is down or moving and allowed again on
            // up or cancel, so the list and pull-to-refresh get their gestures back afterwards.
            lv_main.getRefreshableView().requestDisallowInterceptTouchEvent(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
            // Returning false leaves the event to the pager itself.
            return false;
        }
    };
}
