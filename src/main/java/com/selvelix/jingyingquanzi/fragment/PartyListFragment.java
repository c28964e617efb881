/*
 * Shows one of six paged lists, chosen by the "type" argument: three lists of parties and three
 * lists of people. onResume, the pull-down gesture and refresh() all reload from offset 0, and the
 * pull-up gesture asks for the page that starts at skip. Each successful response goes to
 * partyParser. On a first page it clears the backing list and installs a new adapter. It then
 * appends the parsed items, sets skip to the list size, narrows or widens the pull mode, and swaps
 * in the no-data panel when nothing is held. Item clicks use the same type to choose which list to
 * index and which detail screen to open.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.activity.PartyDetailActivity;
import com.selvelix.jingyingquanzi.adapter.PartyListAdapter;
import com.selvelix.jingyingquanzi.adapter.SearchPartyAdapter;
import com.selvelix.jingyingquanzi.adapter.SecondRelationShipAdapter;
import com.selvelix.jingyingquanzi.adapter.UserInfoAdapter;
import com.selvelix.jingyingquanzi.base.BaseFragment;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.model.JYUserInfo;
import com.selvelix.jingyingquanzi.model.PartyDetailBean;
import com.selvelix.jingyingquanzi.model.PartyListBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PartyListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    /**
     * Type codes stored in the "type" argument; each one selects the endpoint, the JSON parser,
     * the adapter and the detail screen opened on click.
     */
    public static final int ADD = 0;
    public static final int APPLY = 1;
    public static final int FOLLOW = 2;
    public static final int FRIENDS = 3;
    public static final int EXPERT_CONTACT = 4;//专家通讯录
    public static final int SECOND_RELATION = 5;//两度人脉
    private PullToRefreshListView lv_party_list_fragment;
    private PartyListAdapter partyListAdapter;
    private SearchPartyAdapter searchPartyAdapter;
    private UserInfoAdapter userInfoAdapter;
    /**
     * The root view is kept so the request callbacks can find and hide the loading overlay.
     */
    private View view;

    private int type;
    /**
     * Backing lists wrapped by the adapters. A fragment of one type only fills the list that
     * belongs to that type; the three people types all share JYUserInfos.
     */
    private ArrayList<PartyListBean> partyListBeans = new ArrayList<>();
    private ArrayList<PartyDetailBean> partyDetailBeans = new ArrayList<>();
    private ArrayList<JYUserInfo> JYUserInfos = new ArrayList<>();
    /**
     * Offset of the next page. After each response it equals the number of items held, so a
     * pull-up continues where the list ends.
     */
    private int skip = 0;
    /**
     * Page size sent with each request, also used to decide whether a full page came back.
     */
    private int limit = 20;
    private TextView tv_no_data;
    private LinearLayout ll_no_data;
    private SecondRelationShipAdapter secondRelationShipAdapter;
    /**
     * The type goes into the arguments rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static PartyListFragment newInstance(int type) {
        PartyListFragment f = new PartyListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_party_list, null);
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        lv_party_list_fragment = (PullToRefreshListView) view.findViewById(R.id.lv_party_list_fragment);
        lv_party_list_fragment.setOnRefreshListener(this);
        lv_party_list_fragment.setOnItemClickListener(this);
        // Starts with both pull directions allowed; partyParser narrows this once it knows whether
        // more pages exist.
        lv_party_list_fragment.setMode(PullToRefreshBase.Mode.BOTH);
        // type is read only here, so every request and parse depends on onCreateView having run;
        // onResume follows it in the lifecycle.
        type = getArguments().getInt("type");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page, so pages appended earlier are dropped.
        skip = 0;
        getPartyList(skip, limit);
    }

    /**
     * requestSkip and requestLimit are final so the callback can hand the exact values of this
     * request to the parser, even if the skip field changes before the response arrives.
     */
    private void getPartyList(final int requestSkip, final int requestLimit) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("skip", "" + requestSkip);
        paramsMap.put("limit", "" + requestLimit);
        String url = null;
        // An unknown type falls back to the same endpoint as ADD.
        switch (type) {
            case ADD:
                url = "http://app-server.example/app/user/myParty";
                break;
            case APPLY:
                url = "http://app-server.example/app/user/myApplyParty";
                break;
            case FOLLOW:
                url = "http://app-server.example/app/user/myFollowParty";
                break;
            case FRIENDS:
                url = "http://app-server.example/app/user/myFriends";
                break;
            case EXPERT_CONTACT:
                url = "http://app-server.example/app/user/expertContacts";
                break;
            case SECOND_RELATION://获取两度人脉信息
                url = "http://app-server.example/app/user/getSecondRelationship";
                break;
            default:
                url = "http://app-server.example/app/user/myParty";
                break;
        }
        // Both values go in the body as strings, for example {"skip":"0","limit":"20"} for the
        // first page.
        HttpUtils_2.getInstance(getActivity()).sendPostRequest(TAG, url, new JSONObject(paramsMap),
                new HttpRequestCallBack() {
                    @Override
                    public void onFailed(int whichRequest, int errorCode, String description) {
                        // On failure the held list and adapter stay as they were; only the overlay
                        // and the refresh spinner are cleared.
                        super.onFailed(whichRequest, errorCode, description);
                        ToastUtils.showToast(description);
                        view.findViewById(R.id.fl_loading).setVisibility(View.GONE);
                        lv_party_list_fragment.onRefreshComplete();
                    }

                    @Override
                    public void onSucceed(JSONObject resultJson) {
                        super.onSucceed(resultJson);
                        // The spinner is stopped before parsing, so the pull mode set by
                        // partyParser applies to a list that is no longer refreshing.
                        view.findViewById(R.id.fl_loading).setVisibility(View.GONE);
                        lv_party_list_fragment.onRefreshComplete();
                        partyParser(resultJson, requestSkip, requestLimit);
                    }
                });
    }

    /**
     * 根据数据类型解析json
     */
    private void partyParser(JSONObject resultJson, int requestSkip, int requestLimit) {
        // Every branch follows the same steps: reset on the first page, append, update skip, set
        // the pull mode, toggle the empty view.
        switch (type) {
            case ADD:
                // A zero offset means a fresh load: the list is cleared and a new adapter is
                // installed, so the view starts again from an empty list.
                if (requestSkip == 0) {
                    partyDetailBeans.clear();
                    searchPartyAdapter = new SearchPartyAdapter(getActivity(), partyDetailBeans);
                    lv_party_list_fragment.setAdapter(searchPartyAdapter);
                }
                partyDetailBeans.addAll(JSONParser.searchParty(resultJson));
                // Example: two full pages of 20 leave 40 items, so the next pull-up asks for
                // skip=40.
                skip = partyDetailBeans.size();
                searchPartyAdapter.notifyDataSetChanged();
                // A short page means the end is reached. With requestSkip 20 and limit 20, holding
                // 35 items (35 < 40) allows only pull-down; holding 40 re-enables pull-up.
                if (partyDetailBeans.size() < limit + requestSkip) {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // With no items the list is hidden and the no-data panel is shown in its place.
                if (partyDetailBeans.size() == 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    lv_party_list_fragment.setVisibility(View.GONE);
                    // The empty-state text depends on whether the logged-in user's status is
                    // "expert".
                    if ("expert".equals(GlobalValue.getInstance().getLoginBean().getStatus())){
                        tv_no_data.setText(getResources().getString(R.string.no_party));
                    }else {
                        tv_no_data.setText(getResources().getString(R.string.no_expert));
                    }
                } else if (partyDetailBeans.size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                    lv_party_list_fragment.setVisibility(View.VISIBLE);
                }
                break;
            // APPLY entries are PartyListBean objects that wrap the party; the click handler reads
            // the id from that nested party info.
            case APPLY:
                if (requestSkip == 0) {
                    partyListBeans.clear();
                    partyListAdapter = new PartyListAdapter(getActivity(), partyListBeans);
                    lv_party_list_fragment.setAdapter(partyListAdapter);
                }
                partyListBeans.addAll(JSONParser.getPartyList(resultJson));
                skip = partyListBeans.size();
                partyListAdapter.notifyDataSetChanged();
                if (partyListBeans.size() < limit + requestSkip) {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (partyListBeans.size() == 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    lv_party_list_fragment.setVisibility(View.GONE);
                    tv_no_data.setText(getResources().getString(R.string.no_apply_party));
                } else if (partyListBeans.size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                    lv_party_list_fragment.setVisibility(View.VISIBLE);
                }
                break;
            // Uses the same list and adapter as ADD, but a different parser.
            case FOLLOW:
                if (requestSkip == 0) {
                    partyDetailBeans.clear();
                    searchPartyAdapter = new SearchPartyAdapter(getActivity(), partyDetailBeans);
                    lv_party_list_fragment.setAdapter(searchPartyAdapter);
                }
                partyDetailBeans.addAll(JSONParser.getFollowParty(resultJson));
                skip = partyDetailBeans.size();
                searchPartyAdapter.notifyDataSetChanged();
                if (partyDetailBeans.size() < limit + requestSkip) {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (partyDetailBeans.size() == 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    lv_party_list_fragment.setVisibility(View.GONE);
                    tv_no_data.setText(getResources().getString(R.string.no_follow_party));

                } else if (partyDetailBeans.size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                    lv_party_list_fragment.setVisibility(View.VISIBLE);
                }
                break;
            // Friends are shown as user rows; a click opens the user's detail screen.
            case FRIENDS:
                if (requestSkip == 0) {
                    JYUserInfos.clear();
                    userInfoAdapter = new UserInfoAdapter(getActivity(), JYUserInfos);
                    lv_party_list_fragment.setAdapter(userInfoAdapter);
                }
                JYUserInfos.addAll(JSONParser.getUserInfoList(resultJson));
                skip = JYUserInfos.size();
                userInfoAdapter.notifyDataSetChanged();
                if (JYUserInfos.size() < limit + requestSkip) {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (JYUserInfos.size() == 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    lv_party_list_fragment.setVisibility(View.GONE);
                    tv_no_data.setText(getResources().getString(R.string.no_friends));
                } else if (JYUserInfos.size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                    lv_party_list_fragment.setVisibility(View.VISIBLE);
                }
                break;
            // Same handling as FRIENDS, but no text is set, so the no-data panel keeps the text it
            // already has.
            case EXPERT_CONTACT:
                if (requestSkip == 0) {
                    JYUserInfos.clear();
                    userInfoAdapter = new UserInfoAdapter(getActivity(), JYUserInfos);
                    lv_party_list_fragment.setAdapter(userInfoAdapter);
                }
                JYUserInfos.addAll(JSONParser.getUserInfoList(resultJson));
                skip = JYUserInfos.size();
                userInfoAdapter.notifyDataSetChanged();
                if (JYUserInfos.size() < limit + requestSkip) {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv_party_list_fragment.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (JYUserInfos.size() == 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    lv_party_list_fragment.setVisibility(View.GONE);
                } else if (JYUserInfos.size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                    lv_party_list_fragment.setVisibility(View.VISIBLE);
                }
                break;
            // This type uses its own adapter over the shared user list and its own parser.
            case SECOND_RELATION:
                if (requestSkip == 0) {
                    JYUserInfos.clear();
                    secondRelationShipAdapter = new SecondRelationShipAdapter(getActivity(), JYUserInfos);
                    lv_party_list_fragment.setAdapter(secondRelationShipAdapter);
                }
                JYUserInfos.addAll(JSONParser.getFollowUserInfo(resultJson));
                skip = JYUserInfos.size();
                secondRelationShipAdapter.notifyDataSetChanged();
                // The mode is fixed to pull-down only, so only the first page is ever loaded for
                // this type.
                lv_party_list_fragment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                if (JYUserInfos.size() == 0) {
                    ll_no_data.setVisibility(View.VISIBLE);
                    lv_party_list_fragment.setVisibility(View.GONE);
                    tv_no_data.setText(getResources().getString(R.string.no_follow_friends));
                } else if (JYUserInfos.size() > 0) {
                    ll_no_data.setVisibility(View.GONE);
                    lv_party_list_fragment.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 从第一页重新加载列表
     */
    public void refresh() {
        // Public entry point for a reload from the first page, with the same effect as the
        // pull-down gesture.
        skip = 0;
        getPartyList(skip, limit);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        skip = 0;
        getPartyList(skip, limit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Uses the current skip, which equals the number of items held, so the next page is
        // appended after them.
        getPartyList(skip, limit);
    }

    /**
     * The list reports positions one higher than the index in the backing list, so each branch
     * reads index position - 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (type) {
            case ADD:
                // ADD opens the party detail screen and expects a result; APPLY and FOLLOW open it
                // without one.
                PartyDetailActivity.actionStartForResult(getActivity(), partyDetailBeans.get(position - 1).get_id(), 0);
                break;
            case APPLY:
                PartyDetailActivity.actionStart(getActivity(), partyListBeans.get(position - 1).getPartyInfo().get_id());
                break;
            case FOLLOW:
                PartyDetailActivity.actionStart(getActivity(), partyDetailBeans.get(position - 1).get_id());
                break;
            case FRIENDS:
            // All three people types share JYUserInfos and open the same user detail screen.
            case EXPERT_CONTACT:
            case SECOND_RELATION:
                ExpertDetailActivity.actionStart(getActivity(), JYUserInfos.get(position - 1).get_id());
                break;
        }
    }
}
