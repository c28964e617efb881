/*
 * Shows a paged, pull-to-refresh list of the users returned for one expert id and expertise group
 * id. The view is built and the first page is requested at once. A pull-down reloads from offset
 * zero, and a pull-up requests the next page from the shared skip offset. Each successful response
 * appends the parsed users and moves that offset forward.
 */
package com.selvelix.jingyingquanzi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.adapter.UserInfoAdapter;
import com.selvelix.jingyingquanzi.base.BaseFragment;
import com.selvelix.jingyingquanzi.model.JYUserInfo;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExpertFriendsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private PullToRefreshListView lv;
    private UserInfoAdapter userInfoAdapter;
    private ArrayList<JYUserInfo> JYUserInfos = new ArrayList<>();
    /**
     * The offset for the next request, equal to the number of users loaded so far; limit is the
     * page size.
     */
    private int skip = 0;
    private int limit = 20;

    /**
     * Each request reads both ids back from these arguments, so the fragment must be created here
     * for getFriends to find them.
     */
    public static ExpertFriendsFragment newInstance(String expertId, String groupId) {
        ExpertFriendsFragment expertFriendsFragment = new ExpertFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("expertId", expertId);
        bundle.putString("groupId", groupId);
        expertFriendsFragment.setArguments(bundle);
        return expertFriendsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_party_list, null);
        lv = (PullToRefreshListView) view.findViewById(R.id.lv_party_list_fragment);
        // Both pull directions start enabled, because whether more pages exist is unknown until
        // the first response arrives.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        // A rebuilt view has a new list with no adapter yet, so it loads from the start.
        skip = 0;
        getFriends(skip,limit);
        lv.setOnItemClickListener(this);
        return view;
    }

    private void getFriends(final int requestSkip, final int requestLimit){
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("skip", "" + skip);
        paramsMap.put("limit", "" + limit);
        paramsMap.put("id", getArguments().getString("expertId"));
        paramsMap.put("expertiseGroupId", getArguments().getString("groupId"));
        // The request runs asynchronously, and the callbacks below update the shared list and the
        // offset.
        HttpUtils_2.getInstance(getActivity()).sendPostRequest(TAG, "http://app.example/app/expert/friends", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                ToastUtils.showToast(msg);
                // Stops the refresh indicator on failure as well and leaves the loaded users as
                // they were.
                lv.onRefreshComplete();
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                lv.onRefreshComplete();
                // A first-page response replaces the data and attaches a fresh adapter, so later
                // pages can rely on userInfoAdapter being set.
                if (requestSkip == 0) {
                    JYUserInfos.clear();
                    userInfoAdapter = new UserInfoAdapter(getActivity() ,JYUserInfos);
                    lv.setAdapter(userInfoAdapter);
                }
                JYUserInfos.addAll(JSONParser.getExpertFriends(jsonObject));
                userInfoAdapter.notifyDataSetChanged();
                // Moving the offset only after success means a failed pull-up retries the same
                // page.
                skip = JYUserInfos.size();
                // A short page means no more data, so only pull-to-refresh stays enabled
                if (JYUserInfos.size() < requestSkip + requestLimit) {
                    // For example, with requestSkip 20 and requestLimit 20, a response that brings
                    // the total to 35 gives 35 < 40, so pull-up is disabled.
                    lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lv.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }
        });
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        skip = 0;
        getFriends(skip, limit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Continues from the offset set by the last successful response.
        getFriends(skip, limit);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list positions are offset by one, so position 1 maps to index 0 of the loaded users.
        ExpertDetailActivity.actionStart(getActivity(),JYUserInfos.get(position - 1).get_id());
    }
}
