/*
 * Shows one of four server-side record lists, chosen by the type argument, in a pull-to-refresh
 * list that loads pages of up to limit items. onResume and a pull down reset the offset to zero
 * and reload, and a pull up asks for the next page from the current offset. Each successful
 * response goes through refresh. On a first page it rebuilds the adapter, then it appends the
 * parsed items, moves skip to the list size, turns off pull-up after a short page, and swaps in an
 * empty-state message when nothing came back. Tapping an item opens a detail screen with an id
 * taken from that record.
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
import com.selvelix.jingyingquanzi.activity.ConfirmMeetActivity;
import com.selvelix.jingyingquanzi.activity.ExpertDetailActivity;
import com.selvelix.jingyingquanzi.adapter.CommentListAdapter;
import com.selvelix.jingyingquanzi.adapter.MeetAdapter;
import com.selvelix.jingyingquanzi.base.BaseFragment;
import com.selvelix.jingyingquanzi.model.CommentInfoBean;
import com.selvelix.jingyingquanzi.model.MyMeetBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MeetListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2,AdapterView.OnItemClickListener{


    /**
     * Type codes select the endpoint, the parser and list, the empty-state text and the tap
     * target. Any other value makes getMeetRecords return without sending a request.
     */
    public static final int MY_MEET = 0;
    public static final int BE_MEET = 1;
    public static final int MY_COMMENT = 2;
    public static final int FRIENDS_COMMENT = 3;

    private PullToRefreshListView lv_meet_list;
    private LinearLayout ll_no_data;
    private TextView tv_no_data;
    /**
     * The field holds -1 until onCreateView copies the argument. Because -1 matches no type code,
     * neither refresh nor onItemClick acts before then.
     */
    private int type = -1;
    private MeetAdapter meetAdapter;
    private CommentListAdapter commentListAdapter;
    /**
     * Offset for the next page. After a successful load refresh sets it to the number of items
     * held, and onResume and a pull down set it back to 0.
     */
    private int skip = 0;
    private int limit = 20;
    /**
     * Holds meet items for MY_MEET and BE_MEET. It is cleared on a first page and grown on later
     * pages.
     */
    private ArrayList<MyMeetBean> myMeetBeans = new ArrayList<>();
    /**
     * Holds comment items for MY_COMMENT and FRIENDS_COMMENT, with the same clear-then-append
     * rule.
     */
    private ArrayList<CommentInfoBean> commentInfoBeans = new ArrayList<>();

    public static MeetListFragment newInstance(int type){
        MeetListFragment meetListFragment = new MeetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        meetListFragment.setArguments(bundle);
        return meetListFragment;
    }

    /**
     * 我的评论
     * @param type type=2 MY_COMMENT;
     * @param userId 个人userId
     */

    public static MeetListFragment newInstanceComment(int type,String userId){
        MeetListFragment meetListFragment = new MeetListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        // The id is read back only when type is MY_COMMENT, and it is then sent as the request's
        // id parameter.
        bundle.putString("id",userId);
        meetListFragment.setArguments(bundle);
        return meetListFragment;
    }
    /**
     * Kept so that the success callback can hide the loading overlay inside this layout.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_meet_list, null);
        ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        lv_meet_list = (PullToRefreshListView) view.findViewById(R.id.lv_meet_list);
        // Both pull directions start enabled. refresh narrows this to pull-down only after a short
        // page.
        lv_meet_list.setMode(PullToRefreshBase.Mode.BOTH);
        lv_meet_list.setOnRefreshListener(this);
        lv_meet_list.setOnItemClickListener(this);
        type = getArguments().getInt("type");
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from offset 0, so coming back to the fragment replaces the list
        // instead of adding to it.
        skip = 0;
        getMeetRecords(type, skip, limit);
    }

    /**
     * Maps the type to an endpoint and posts skip and limit as a JSON body. The callback hands the
     * response to refresh with the same skip and limit, so refresh can tell a first page from a
     * later one.
     */
    private void getMeetRecords(int type, final int skip, final int limit) {
        String url = null;
        switch (type) {
            case MY_MEET:
                url = "https://jy.app.example/app/user/meMeetRecords";
                break;
            case BE_MEET:
                url = "https://jy.app.example/app/user/meetMeRecords";
                break;
            case MY_COMMENT:
                url = "https://jy.app.example/app/user/Impression";
                break;
            case FRIENDS_COMMENT:
                url = "https://jy.app.example/app/user/friendsImpression";
                break;
            default:
                return;
        }

        Map<String, String> paramsMap = new HashMap<>();
        if (type == MY_COMMENT) {
            paramsMap.put("id", getArguments().getString("id"));
        }
        // Numbers are sent as strings; for example, skip 20 becomes "20".
        paramsMap.put("skip", "" + skip);
        paramsMap.put("limit", "" + limit);
        HttpUtils_2.getInstance(getActivity()).sendPostRequest(TAG, url, new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int failType, int statusCode, String msg) {
                super.onFailed(failType, statusCode, msg);
                ToastUtils.showToast(msg);
                // On failure only the refresh indicator is stopped. The items, skip and mode stay
                // as they were, so the next pull up retries the same offset.
                lv_meet_list.onRefreshComplete();
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                // The loading overlay is hidden only on success.
                view.findViewById(R.id.fl_loading).setVisibility(View.GONE);
                lv_meet_list.onRefreshComplete();
                refresh(jsonObject, skip, limit);
            }
        });
    }


    /**
     * Inside this method, skip is the offset that was requested, and this.skip is the field for
     * the next request. The four branches differ only in list, adapter, parser and empty-state
     * text.
     */
    private void refresh(JSONObject jsonObject, final int skip, final int limit) {
        switch (type){
            case MY_MEET:
                // A first page drops the old items and sets a new adapter on the list before
                // anything is added.
                if(skip == 0){
                    myMeetBeans.clear();
                    meetAdapter = new MeetAdapter(getActivity(),myMeetBeans,type);
                    lv_meet_list.setAdapter(meetAdapter);
                }
                myMeetBeans.addAll(JSONParser.getMeetBean(jsonObject));
                // For example, a first page of 20 items sets skip to 20 for the next pull up.
                this.skip = myMeetBeans.size();
                meetAdapter.notifyDataSetChanged();

                // A full result holds skip + limit items. Requesting at 20 with limit 20 expects
                // 40, so receiving 15 gives 35 < 40 and pull-up is disabled until a later full
                // page turns it back on.
                if(myMeetBeans.size() < skip + limit){
                    lv_meet_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    lv_meet_list.setMode(PullToRefreshBase.Mode.BOTH);
                }

                // Size 0 is reached only when a first page comes back empty, because later pages
                // only append.
                if(myMeetBeans.size() == 0){
                    lv_meet_list.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                    tv_no_data.setText(getResources().getString(R.string.no_meet_apply));
                }
                if(myMeetBeans.size() > 0){
                    lv_meet_list.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);
                }
                break;
            // Same steps as MY_MEET, sharing myMeetBeans and MeetAdapter; only the empty-state
            // text differs.
            case BE_MEET:
                if(skip == 0){
                    myMeetBeans.clear();
                    meetAdapter = new MeetAdapter(getActivity(),myMeetBeans,type);
                    lv_meet_list.setAdapter(meetAdapter);
                }
                myMeetBeans.addAll(JSONParser.getMeetBean(jsonObject));
                this.skip = myMeetBeans.size();
                meetAdapter.notifyDataSetChanged();

                if(myMeetBeans.size() < skip + limit){
                    lv_meet_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    lv_meet_list.setMode(PullToRefreshBase.Mode.BOTH);
                }

                if(myMeetBeans.size() == 0){
                    lv_meet_list.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                    tv_no_data.setText(getResources().getString(R.string.no_meet_me));
                }
                if(myMeetBeans.size() > 0){
                    lv_meet_list.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);
                }
                break;
            // The comment types use commentInfoBeans, CommentListAdapter and the comment parser,
            // with the same paging and empty-state rules.
            case MY_COMMENT:
                if(skip == 0){
                    commentInfoBeans.clear();
                    commentListAdapter = new CommentListAdapter(getActivity(),commentInfoBeans);
                    lv_meet_list.setAdapter(commentListAdapter);
                }
                commentInfoBeans.addAll(JSONParser.getCommentList(jsonObject));
                this.skip = commentInfoBeans.size();
                commentListAdapter.notifyDataSetChanged();

                if(commentInfoBeans.size() < skip + limit){
                    lv_meet_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    lv_meet_list.setMode(PullToRefreshBase.Mode.BOTH);
                }

                if(commentInfoBeans.size() == 0){
                    lv_meet_list.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                    tv_no_data.setText(getResources().getString(R.string.no_my_comment));
                }
                if(commentInfoBeans.size() > 0){
                    lv_meet_list.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);
                }
                break;
            // Same as MY_COMMENT except for its empty-state text.
            case FRIENDS_COMMENT:
                if(skip == 0){
                    commentInfoBeans.clear();
                    commentListAdapter = new CommentListAdapter(getActivity(),commentInfoBeans);
                    lv_meet_list.setAdapter(commentListAdapter);
                }
                commentInfoBeans.addAll(JSONParser.getCommentList(jsonObject));
                this.skip = commentInfoBeans.size();
                commentListAdapter.notifyDataSetChanged();

                if(commentInfoBeans.size() < skip + limit){
                    lv_meet_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    lv_meet_list.setMode(PullToRefreshBase.Mode.BOTH);
                }

                if(commentInfoBeans.size() == 0){
                    lv_meet_list.setVisibility(View.GONE);
                    ll_no_data.setVisibility(View.VISIBLE);
                    tv_no_data.setText(getResources().getString(R.string.no_friends_comment));
                }
                if(commentInfoBeans.size() > 0){
                    lv_meet_list.setVisibility(View.VISIBLE);
                    ll_no_data.setVisibility(View.GONE);
                }
                break;
        }
    }



    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        skip = 0;
        getMeetRecords(type,skip,limit);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull up reuses the field skip set by the last successful refresh, so after a failed page
        // it requests the same offset again.
        getMeetRecords(type,skip,limit);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (type){
            case MY_MEET:
            case BE_MEET:
                // The code treats the tapped position as one ahead of the data index, so position
                // 1 maps to the first record.
                ConfirmMeetActivity.actionStart(getActivity(),myMeetBeans.get(position - 1).get_id());
                break;
            case MY_COMMENT:
                // A record in the user's own comments opens on its userId.
                ExpertDetailActivity.actionStart(getActivity(),commentInfoBeans.get(position - 1).getUserId());
                break;
            case FRIENDS_COMMENT:
                // A friend's comment opens on its targetUserId instead.
                ExpertDetailActivity.actionStart(getActivity(),commentInfoBeans.get(position - 1).getTargetUserId());
                break;
        }
    }
}
