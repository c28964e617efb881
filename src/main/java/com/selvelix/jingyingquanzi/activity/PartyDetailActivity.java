/*
 * Shows one party fetched from the server by id, and turns the signed-in user's role and
 * application status into which action buttons appear and what they do. onResume and a refresh
 * broadcast both call getPartyDetail. Its success handler stores the parsed bean, sets
 * finishUpdate and calls refreshUI, which fills the text, builds participant rows two applicants
 * at a time and, for signed-in users, calls setStatus to choose the buttons and store action codes
 * in action1 and action2. onClick reads those codes to cancel, edit, open the group chat or open
 * the application record, and also handles following and sharing, both ignored until finishUpdate
 * is true. The two broadcast receivers registered in onCreate are unregistered in onDestroy, and
 * results from the edit, confirm and sign-on screens are handled in onActivityResult.
 */
package com.selvelix.jingyingquanzi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.base.BaseApplication;
import com.selvelix.jingyingquanzi.base.GlobalValue;
import com.selvelix.jingyingquanzi.fragment.LoadingDialog;
import com.selvelix.jingyingquanzi.fragment.PriceHelpDialog;
import com.selvelix.jingyingquanzi.model.PartyDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.selvelix.jingyingquanzi.view.ParticipantHeadView;
import com.selvelix.jingyingquanzi.view.ParticipantView;
import com.selvelix.jingyingquanzi.widget.MainScrollView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聚会详情界面
 */
public class PartyDetailActivity extends BaseActivity implements View.OnClickListener,Utils.OnShareSucceed {
    private TextView tv_party_title;
    private TextView tv_party_time;
    private TextView tv_party_location;
    private TextView tv_party_description;
    private TextView tv_party_status;
    private TextView tv_party_people;
    private ParticipantHeadView participant_head_view;
    private LinearLayout ll_participant_content;
    private TextView tv_remain_seat;
    private LinearLayout ll_join_party;
    private TextView tv_price;
    private TextView tv_price_part2;
    private LinearLayout ll_meet;
    private LinearLayout ll_chat;
    private TextView tv_party_detail;
    private TextView tv_chat;
    private LinearLayout ll_party_log;
    private TextView tv_party_log;
    /**
     * Action codes that setStatus stores in action1 and action2 and onClick switches on; with
     * CANCEL_PARTY 0, EDIT_PARTY 1, PARTY_LOG 4 and JOIN_CHAT 5, every code is distinct.
     */
    private final int CANCEL_PARTY = 0;
    private final int EDIT_PARTY = 1;
    private TextView tv_is_follow;//是否关注
    private TextView tv_follow_num;//关注数目
    private final int PARTY_LOG = 4;
    private final int JOIN_CHAT = 5;
    /**
     * action1 is read by both tv_party_detail and ll_party_log, action2 only by tv_chat; the
     * initial -1 matches no case, so a click before setStatus assigns a code does nothing.
     */
    private int action1 = -1;
    private int action2 = -1;
    /**
     * Starts as an empty bean and is replaced wholesale by each successful detail fetch; the
     * follow toggle changes it in place.
     */
    private PartyDetailBean partyDetailBean = new PartyDetailBean();
    private boolean isFollow = false;//是否关注
    /**
     * Read from the "isNotification" extra; when true, leaving through the back button or back key
     * launches MainActivity before finishing.
     */
    private boolean isNotification = false;
    private FrameLayout fl_share;
    private RelativeLayout rl_title;
    private MainScrollView sv;
    /**
     * Set by actionStartByChat; when true, chat actions finish this screen instead of opening the
     * group chat again, and record actions use ConfirmPartyActivity.actionStartByChat.
     */
    private boolean byChat = false;
    /**
     * False from the start of each detail request until that request succeeds, and it stays false
     * after a failure; share and follow clicks are ignored while it is false.
     */
    private boolean finishUpdate = false;//数据是否更新完成
    /**
     * Request code passed to EditPartyActivity, and also the result code deleteParty sets before
     * finishing, so a caller using actionStartForResult receives 1 after a cancellation.
     */
    public static final int EDIT_PARTY_REQUESTCODE = 1;

    /**
     * @param context   上下文
     * @param partyId   聚会ID
     */
    public static void actionStart(Context context,String partyId) {
        Intent intent = new Intent(context, PartyDetailActivity.class);
        // onCreate reads this "partyId" extra into the partyId field used by every fetch.
        intent.putExtra("partyId",partyId);
        intent.putExtra("isActionStart",true);
        context.startActivity(intent);
    }
    /**
     * @param context   上下文
     * @param partyId   聚会ID
     */
    public static void actionStartForResult(Context context,String partyId,int requestCode) {
        // The cast to Activity is needed for the result to come back; a context that is not an
        // Activity makes the cast throw ClassCastException.
        Intent intent = new Intent(context, PartyDetailActivity.class);
        intent.putExtra("partyId",partyId);
        ((Activity)context).startActivityForResult(intent,requestCode);
    }
    /**
     * @param context   上下文
     * @param partyId   聚会ID
     */
    public static void actionStartByChat(Context context,String partyId){
        Intent intent = new Intent(context, PartyDetailActivity.class);
        intent.putExtra("partyId",partyId);
        intent.putExtra("byChat",true);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_party_detail);
        isNotification = getIntent().getBooleanExtra("isNotification", false);
        // Defaults to the field's current value, false, so only actionStartByChat turns chat mode
        // on.
        byChat = getIntent().getBooleanExtra("byChat",byChat);
        // Registers the Weibo single sign-on handler on the social service, so onActivityResult
        // can later look it up by request code; mController is already built because field
        // initializers run before onCreate.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // partyId must be set here, before onResume runs and uses it for the first fetch.
        partyId = getIntent().getStringExtra("partyId");
        initViewAndData();
        // Each receiver registered here is released by the unregisterReceiver calls in onDestroy.
        registerReceiver();
    }

    private String partyId;
    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, so the first load and every return from the edit, join or
        // confirm screens show fresh data.
        getPartyDetail(partyId);
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_party_title = ViewUtils.findViewById(this, R.id.tv_party_title);
        tv_party_time = ViewUtils.findViewById(this, R.id.tv_party_time);
        tv_party_location = ViewUtils.findViewById(this, R.id.tv_party_location);
        tv_party_description = ViewUtils.findViewById(this, R.id.tv_party_description);
        tv_party_status = ViewUtils.findViewById(this, R.id.tv_party_status);
        tv_party_people = ViewUtils.findViewById(this, R.id.tv_party_people);
        participant_head_view = ViewUtils.findViewById(this, R.id.participant_head_view);
        ll_participant_content = ViewUtils.findViewById(this, R.id.ll_participant_content);
        tv_remain_seat = ViewUtils.findViewById(this, R.id.tv_remain_seat);
        ll_join_party = ViewUtils.findViewById(this, R.id.ll_join_party);
        tv_price = ViewUtils.findViewById(this, R.id.tv_price);
        tv_price_part2 = ViewUtils.findViewById(this, R.id.tv_price_part2);
        ll_meet = ViewUtils.findViewById(this, R.id.ll_meet);
        ll_chat = ViewUtils.findViewById(this, R.id.ll_chat);
        tv_party_detail = ViewUtils.findViewById(this, R.id.tv_party_detail);
        tv_chat = ViewUtils.findViewById(this, R.id.tv_chat);
        ll_party_log = ViewUtils.findViewById(this, R.id.ll_party_log);
        tv_party_log = ViewUtils.findViewById(this, R.id.tv_party_log);
        tv_is_follow = ViewUtils.findViewById(this,R.id.tv_is_follow);
        tv_is_follow.setOnClickListener(this);
        tv_follow_num = ViewUtils.findViewById(this,R.id.tv_follow_num);
        ll_meet.setOnClickListener(this);
        tv_party_detail.setOnClickListener(this);
        tv_chat.setOnClickListener(this);
        ll_party_log.setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        fl_share = (FrameLayout) findViewById(R.id.fl_share);
        // Tapping the panel background fl_share hides the share icons again.
        fl_share.setOnClickListener(this);
        iv_wechat_friends = ViewUtils.findViewById(this, R.id.iv_wechat_friends);
        iv_wechat_friends.setOnClickListener(this);
        iv_wechat_moments = ViewUtils.findViewById(this, R.id.iv_wechat_moments);
        iv_wechat_moments.setOnClickListener(this);
        iv_sina_weibo = ViewUtils.findViewById(this, R.id.iv_sina_weibo);
        iv_sina_weibo.setOnClickListener(this);
        findViewById(R.id.tv_question).setOnClickListener(this);
        rl_title = ViewUtils.findViewById(this,R.id.rl_title);
        sv = ViewUtils.findViewById(this,R.id.sv);
        // Fades the title bar in as the page scrolls down.
        sv.setOnScrollListener(new MainScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // Negative offsets leave the bar colour unchanged.
                if (t>= 0) {
                    // Alpha is the scroll offset as a percent of the ll_title height, scaled to
                    // 0–255 and capped at 255, where t*100/height is integer division done before
                    // *2.55. Example: with height 200, t 100 gives 50, then 127.5, cast to 127,
                    // hex "7f"; t 1 gives 0, hex "0".
                    String alpha = Integer.toHexString((int)Math.min(((t*100/findViewById(R.id.ll_title).getMeasuredHeight()*2.55)),255));
                    // Pads a single hex digit so the colour keeps eight digits, e.g. "0" becomes
                    // "00" and yields "#003d342f", which parseColor reads as alpha followed by
                    // RGB.
                    if (alpha.length() == 1) {
                        alpha = "0"+alpha;
                    }
                    rl_title.setBackgroundColor(Color.parseColor("#"+alpha+"3d342f"));
                }
            }
        });
    }
    /**
     * 获取聚会详情
     * @param partyId
     */
    private void getPartyDetail(String partyId){
        // The request body is a JSON object with the single field "_id".
        Map<String,String> paramsMap = new HashMap<>();
        paramsMap.put("_id",partyId);
        // Cleared before sending, so sharing and following stay blocked until this request
        // succeeds.
        finishUpdate = false;
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://party-app.example/app/party/detail", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                // On failure only a toast appears; the loading overlay stays up and the previous
                // bean and views are kept.
                ToastUtils.showToast(msg);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                // Clears the old participant rows first, because refreshUI appends rows and each
                // refresh would otherwise add a duplicate set.
                ll_participant_content.removeAllViews();
                partyDetailBean = JSONParser.getPartyDetail(jsonObject);
                // Set before refreshUI, so share and follow clicks are accepted once the new data
                // is on screen.
                finishUpdate = true;
                refreshUI();
                // Hides the full-screen loading overlay after a successful fetch; later fetches
                // leave it hidden.
                findViewById(R.id.fl_loading).setVisibility(View.GONE);
            }
        });
    }
    /**
     * 刷新界面
     */
    private void refreshUI(){
        // 聚会标题
        tv_party_title.setText(partyDetailBean.getTitle());
        // 聚会时间
        tv_party_time.setText(Utils.translateTime(partyDetailBean.getTime()));
        // 聚会地点
        tv_party_location.setText(partyDetailBean.getProvince() + " " + partyDetailBean.getCity());
        // 聚会描述
        tv_party_description.setText(partyDetailBean.getDescription());
        //关注数目
        tv_follow_num.setText(partyDetailBean.getFollowNum()+"");
        //是否关注
        isFollow = partyDetailBean.getFollowStatus();
        // isFollow mirrors the server state so that changedFollowStatus picks the add or cancel
        // endpoint.
        if(isFollow){
            tv_is_follow.setText(R.string.zzic_follow_ing);
        }else{
            tv_is_follow.setText(R.string.zzic_follow_pre);
        }
        // 聚会状态
        if ("over".equals(partyDetailBean.getStatus())) {
            // "over" hides the remaining-seat row and "online" shows it; every other status leaves
            // that row as the layout or an earlier refresh set it, and an unrecognised status also
            // keeps the previous label.
            tv_party_status.setText("已结束");
            findViewById(R.id.ll_remain_seat).setVisibility(View.GONE);
        } else if ("online".equals(partyDetailBean.getStatus())) {
            // For an online party, Utils.isPartyStart on the party time chooses between the
            // in-progress and recruiting labels.
            if(Utils.isPartyStart(partyDetailBean.getTime())){
                tv_party_status.setText("进行中");
            }else{
                tv_party_status.setText("正在召集");
            }
            findViewById(R.id.ll_remain_seat).setVisibility(View.VISIBLE);
        } else if ("pending".equals(partyDetailBean.getStatus())) {
            tv_party_status.setText("申请中");
        } else if ("reject".equals(partyDetailBean.getStatus())) {
            tv_party_status.setText("未通过");
        } else if ("offline".equals(partyDetailBean.getStatus())) {
            tv_party_status.setText("已下线");
        } else if ("delete".equals(partyDetailBean.getStatus())) {
            tv_party_status.setText("已删除");
        }
        // 聚会人数
        tv_party_people.setText(partyDetailBean.getHeadCount()+"");
        // 聚会发起者头像
        participant_head_view.setOnAvatarClick(new ParticipantHeadView.OnAvatarClick() {
            @Override
            public void onClick() {
                // Tapping the organizer avatar opens the organizer's page by userId.
                ExpertDetailActivity.actionStart(PartyDetailActivity.this,partyDetailBean.getUserId());
            }
        });
        // Reloads the avatar only when the view tag, which holds the last loaded URL without the
        // size suffix, differs, so repeated refreshes do not request the same image again.
        if(participant_head_view.getIv_avatar().getTag() == null || !participant_head_view.getIv_avatar().getTag().equals(partyDetailBean.getUserInfo().getImageOrAvatar())) {
            ImageLoader.getInstance().displayImage(partyDetailBean.getUserInfo().getImageOrAvatar() + "@!zz-app-partylist", participant_head_view.getIv_avatar(), BaseApplication.getInstance().getAvatarDisplayImageOptions());
            participant_head_view.getIv_avatar().setTag(partyDetailBean.getUserInfo().getImageOrAvatar());
        }
        participant_head_view.setName(partyDetailBean.getUserInfo().getName());
        // Fills at most two position slots: i 0 and 1 set them and i 2 breaks, so three entries
        // fill two slots and an empty list fills none.
        for(int i = 0;i<partyDetailBean.getUserInfo().getPosition().size();i++){
            if(i == 0)
                participant_head_view.setPosition1(partyDetailBean.getUserInfo().getPosition().get(0));
            if(i == 1)
                participant_head_view.setPosition2(partyDetailBean.getUserInfo().getPosition().get(1));
            if(i == 2)
                break;
        }
        // 循环生成选手布局
        for(int i = 0;i < partyDetailBean.getPartyApply().size();i++){
            // Each ParticipantView row holds two applicants, so i advances once inside the body
            // and once in the loop header.
            final ParticipantView participantView = new ParticipantView(PartyDetailActivity.this);
            // The head flag is set only when the viewer is signed in with a non-blank id equal to
            // the organizer's id.
            if(!StringUtils.isBlank(GlobalValue.getInstance().getLoginBean().get_id()) && GlobalValue.getInstance().getLoginBean().isLogin() && GlobalValue.getInstance().getLoginBean().get_id().equals(partyDetailBean.getUserInfo().get_id())){
                participantView.setIsHead(true);
            }
            if(participantView.getIv_avatar_left().getTag() == null || !participantView.getIv_avatar_left().getTag().equals(partyDetailBean.getPartyApply().get(i).getUserInfo().getImageOrAvatar())) {
                ImageLoader.getInstance().displayImage(partyDetailBean.getPartyApply().get(i).getUserInfo().getImageOrAvatar() + "@!zz-app-partylist", participantView.getIv_avatar_left(), BaseApplication.getInstance().getAvatarDisplayImageOptions());
                participantView.getIv_avatar_left().setTag(partyDetailBean.getPartyApply().get(i).getUserInfo().getImageOrAvatar());
            }
            //左边的数据
            participantView.setNameLeft(partyDetailBean.getPartyApply().get(i).getUserInfo().getName());
            participantView.setStatusLeft(partyDetailBean.getPartyApply().get(i).getStatus());
            for(int j = 0;j<partyDetailBean.getPartyApply().get(i).getUserInfo().getPosition().size();j++){
                if(j == 0)
                    participantView.setPosition1Left(partyDetailBean.getPartyApply().get(i).getUserInfo().getPosition().get(0));
                if(j == 1)
                    participantView.setPosition2Left(partyDetailBean.getPartyApply().get(i).getUserInfo().getPosition().get(1));
                if(j == 2)
                    break;
            }
            // Moves i to the right-hand applicant of this row, and the header's i++ then steps to
            // the next pair; with 5 applicants the rows take 0–1, 2–3 and 4 alone.
            i++;
            // The right half is filled, and setHasRight called, only when a second applicant
            // exists.
            if(i < partyDetailBean.getPartyApply().size()){
                participantView.setHasRight(true);
                //右边的数据
                if(participantView.getIv_avatar_right().getTag() == null || !participantView.getIv_avatar_right().getTag().equals(partyDetailBean.getPartyApply().get(i).getUserInfo().getImageOrAvatar())) {
                    ImageLoader.getInstance().displayImage(partyDetailBean.getPartyApply().get(i).getUserInfo().getImageOrAvatar() + "@!zz-app-partylist", participantView.getIv_avatar_right(), BaseApplication.getInstance().getAvatarDisplayImageOptions());
                    participantView.getIv_avatar_right().setTag(partyDetailBean.getPartyApply().get(i).getUserInfo().getImageOrAvatar());
                }
                participantView.setNameRight(partyDetailBean.getPartyApply().get(i).getUserInfo().getName());
                participantView.setStatusRight(partyDetailBean.getPartyApply().get(i).getStatus());

                for(int j = 0;j<partyDetailBean.getPartyApply().get(i).getUserInfo().getPosition().size();j++){
                    if(j == 0)
                        participantView.setPosition1Right(partyDetailBean.getPartyApply().get(i).getUserInfo().getPosition().get(0));
                    if(j == 1)
                        participantView.setPosition2Right(partyDetailBean.getPartyApply().get(i).getUserInfo().getPosition().get(1));
                    if(j == 2)
                        break;
                }
            }

            // index is i after the in-body increment: the right applicant's position in a full
            // row, or one past the left applicant in a final single row.
            final int index = i;
            participantView.setOnAvatarClickCallBack(new ParticipantView.OnAvatarClickCallBack() {
                @Override
                public void onAvatarClick(int m) {
                    // The reported value m is subtracted from index to pick the applicant, and
                    // results at or past the list end are dropped; with 3 applicants the last row
                    // has index 3, so m 1 opens entry 2 and m 0 does nothing.
                    if(index - m < partyDetailBean.getPartyApply().size()) {
                        // The organizer opens that application's confirm page by application _id;
                        // anyone else opens the applicant's profile by userId.
                        if (GlobalValue.getInstance().getLoginBean().isLogin() && GlobalValue.getInstance().getLoginBean().get_id().equals(partyDetailBean.getUserInfo().get_id())) {
                            ConfirmPartyActivity.actionStart(PartyDetailActivity.this, partyDetailBean.getPartyApply().get(index - m).get_id());
                        } else {
                            ExpertDetailActivity.actionStart(PartyDetailActivity.this, partyDetailBean.getPartyApply().get(index - m).getUserId());
                        }
                    }
                }
            });
            ll_participant_content.addView(participantView);
        }
        tv_remain_seat.setText(partyDetailBean.getRemainSeat()+"");
        // Signed-in users go through setStatus; signed-out users always see the join bar with the
        // price, and tapping join sends them to sign-up.
        if (GlobalValue.getInstance().getLoginBean().isLogin()) {
            setStatus();
        } else {
            // A price of 0 shows the free label and hides the unit text; any other price shows the
            // number with the unit.
            if(partyDetailBean.getPrice() == 0){
                    tv_price.setText("免费");
                    tv_price_part2.setVisibility(View.GONE);
            }else{
                tv_price.setText(partyDetailBean.getPrice() + "");
                tv_price_part2.setText("元");
                tv_price_part2.setVisibility(View.VISIBLE);
            }
            ll_join_party.setVisibility(View.VISIBLE);
        }
    }
    private void setStatus() {
        // Hides all three action containers first, so after a refresh only the one chosen for the
        // current role and status is visible.
        ll_chat.setVisibility(View.GONE);
        ll_join_party.setVisibility(View.GONE);
        ll_party_log.setVisibility(View.GONE);
        // The organizer branch needs a non-null login id equal to the organizer's id.
        if (GlobalValue.getInstance().getLoginBean().get_id() != null && GlobalValue.getInstance().getLoginBean().get_id().equals(partyDetailBean.getUserInfo().get_id())) {
                // A pending or rejected party can be cancelled with the left button or edited with
                // the right one.
                if ("pending".equals(partyDetailBean.getStatus()) || "reject".equals(partyDetailBean.getStatus())) {
                ll_chat.setVisibility(View.VISIBLE);
                tv_party_detail.setText("取消发起");
                action1 = CANCEL_PARTY;

                tv_chat.setText("修改信息");
                action2 = EDIT_PARTY;
            } else if ("online".equals(partyDetailBean.getStatus())) {
                // An online party gives the organizer the group chat on the left and editing on
                // the right.
                ll_chat.setVisibility(View.VISIBLE);
                tv_party_detail.setText("进入群聊");

                action1 = JOIN_CHAT;

                tv_chat.setText("修改信息");
                action2 = EDIT_PARTY;
            }else if ("over".equals(partyDetailBean.getStatus())) {

                // An ended party shows only the single log container, which opens the group chat;
                // action2 is not assigned here.
                ll_party_log.setVisibility(View.VISIBLE);
                tv_party_log.setText("进入群聊");
                action1 = JOIN_CHAT;
            }
        } else {
            // Someone other than the organizer gets buttons only for online parties; every other
            // status leaves all three containers hidden.
            if ("online".equals(partyDetailBean.getStatus())) {
                // With no application, or one that was rejected, cancelled or refunded, the user
                // can apply again through the join bar.
                if (partyDetailBean.getMyPartyApply() == null ||
                        "reject".equals(partyDetailBean.getMyPartyApply().getStatus()) ||
                        "cancel".equals(partyDetailBean.getMyPartyApply().getStatus()) ||
                        "refund".equals(partyDetailBean.getMyPartyApply().getStatus())) {
                    ll_join_party.setVisibility(View.VISIBLE);
                    if(partyDetailBean.getPrice() == 0){
                        tv_price.setText("免费");
                        tv_price_part2.setVisibility(View.GONE);
                    }else{
                        tv_price.setText(partyDetailBean.getPrice() + "");
                        tv_price_part2.setText("元");
                        tv_price_part2.setVisibility(View.VISIBLE);
                    }
                    // Zero remaining seats fade the join button to half opacity and disable it;
                    // otherwise both are restored, since the same view is reused across refreshes.
                    if(partyDetailBean.getRemainSeat() == 0){
                        ll_meet.setAlpha(0.5f);
                        ll_meet.setEnabled(false);
                    }else{
                        ll_meet.setAlpha(1f);
                        ll_meet.setEnabled(true);
                    }
                } else if ("pending".equals(partyDetailBean.getMyPartyApply().getStatus()) ||
                        "accept".equals(partyDetailBean.getMyPartyApply().getStatus())) {
                    // A pending or accepted application shows one button that opens the user's
                    // application record.
                    ll_party_log.setVisibility(View.VISIBLE);
                    tv_party_log.setText("查看聚会记录");
                    action1 = PARTY_LOG;
                } else if ("paid".equals(partyDetailBean.getMyPartyApply().getStatus()) ||
                        "unEvaluate".equals(partyDetailBean.getMyPartyApply().getStatus()) ||
                        "evaluated".equals(partyDetailBean.getMyPartyApply().getStatus())) {
                    // A paid or evaluation-stage application shows the record on the left and the
                    // group chat on the right; any other application status shows nothing.
                    ll_chat.setVisibility(View.VISIBLE);
                    tv_party_detail.setText("聚会记录");
                    action1 = PARTY_LOG;
                    tv_chat.setText("进入群聊");
                    action2 = JOIN_CHAT;
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_question:
                // Opens the price help dialog for parties.
                PriceHelpDialog priceHelpDialog = PriceHelpDialog.newInstanceByParty();
                priceHelpDialog.show(getSupportFragmentManager(), TAG);
                break;
            case R.id.ll_meet:
                // Signed-out users are sent to sign-up; signed-in users open JoinPartyActivity
                // with the party title, price, id, time and city.
                if (!GlobalValue.getInstance().getLoginBean().isLogin()) {
                    SignUpActivity.actionStartByMeetOrParty(this);
                } else {
                    JoinPartyActivity.actionStart(this, JoinPartyActivity.HAS_NO_SUMMIT, partyDetailBean.getTitle(), partyDetailBean.getPrice(), partyDetailBean.get_id(),partyDetailBean.getTime(),partyDetailBean.getCity());
                }
                break;
            case R.id.tv_chat:
                // Codes other than EDIT_PARTY and JOIN_CHAT, including -1, do nothing.
                switch (action2) {
                    case EDIT_PARTY:
                        EditPartyActivity.actionStartEdit(this, partyDetailBean.get_id(),EDIT_PARTY_REQUESTCODE);
                        break;
                    case JOIN_CHAT:
                        // When the screen was opened from a chat, finishing it returns to that
                        // chat instead of opening another one.
                        if(byChat){
                            finish();
                        }else{
                            RongIM.getInstance().startGroupChat(PartyDetailActivity.this,partyDetailBean.get_id(), partyDetailBean.getTitle());
                        }
                        break;
                }
                break;
            case R.id.tv_back:
                // A screen opened from a notification returns to MainActivity before closing.
                if (isNotification) {
                    MainActivity.actionStart(this);
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.tv_share:
                // The share panel opens only after the latest fetch has succeeded.
                if(finishUpdate)
                    Utils.setShareVisible(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends,this);
                break;
            case R.id.tv_party_detail:
                // CANCEL_PARTY can only arrive through tv_party_detail, because setStatus sets it
                // only together with the ll_chat container.
                switch (action1) {
                    case CANCEL_PARTY:
                        deleteParty();
                        break;
                    case PARTY_LOG:
                        if(byChat){
                            // Uses the viewer's own application id; setStatus assigns PARTY_LOG
                            // only in branches where getMyPartyApply() is non-null.
                            ConfirmPartyActivity.actionStartByChat(this,partyDetailBean.getMyPartyApply().get_id());
                        }else {
                            ConfirmPartyActivity.actionStart(this, partyDetailBean.getMyPartyApply().get_id());
                        }
                        break;
                    case JOIN_CHAT:
                        if(byChat){
                            finish();
                        }else{
                            RongIM.getInstance().startGroupChat(PartyDetailActivity.this,partyDetailBean.get_id(), partyDetailBean.getTitle());
                        }
                        break;
                }
                break;
            case R.id.ll_party_log:
                switch (action1){
                    case PARTY_LOG:
                        if(byChat){
                            ConfirmPartyActivity.actionStartByChat(this,partyDetailBean.getMyPartyApply().get_id());
                        }else {
                            ConfirmPartyActivity.actionStart(this, partyDetailBean.getMyPartyApply().get_id());
                        }
                        break;
                    case JOIN_CHAT:
                        if(byChat){
                            finish();
                        }else{
                            RongIM.getInstance().startGroupChat(PartyDetailActivity.this,partyDetailBean.get_id(), partyDetailBean.getTitle());
                        }
                        break;
                }
                break;
            case R.id.fl_share:
                Utils.setShareGone(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends);
                break;
            case R.id.iv_sina_weibo:
                // Blocked statuses close the panel and return before any share content is built.
                if(!checkShareable()){
                    Utils.setShareGone(fl_share,iv_sina_weibo,iv_wechat_moments,iv_wechat_friends);
                    return;
                }
                SinaShareContent sinaShareContent = new SinaShareContent();
                sinaShareContent.setTitle(getShareTitle());
                sinaShareContent.setShareImage(getShareImage());
                // The Weibo share has no separate target URL, so the party page link is appended
                // to the text.
                sinaShareContent.setShareContent(getShareContent() + "http://party-app.example/party/" + partyDetailBean.get_id() + ".html");
                Utils.shareSina(this,sinaShareContent,this);
                break;
            case R.id.iv_wechat_friends:
                if(!checkShareable()){
                    Utils.setShareGone(fl_share,iv_sina_weibo,iv_wechat_moments,iv_wechat_friends);
                    return;
                }
                WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
                weiXinShareContent.setTitle(getShareTitle());
                weiXinShareContent.setShareContent(getShareContent());
                weiXinShareContent.setShareImage(getShareImage());
                // The WeChat shares carry the party page link as a target URL, separate from the
                // text.
                weiXinShareContent.setTargetUrl("http://party-app.example/party/" + partyDetailBean.get_id() + ".html");
                Utils.shareWechatFriends(this,weiXinShareContent,this);
                break;
            case R.id.iv_wechat_moments:
                if(!checkShareable()){
                    Utils.setShareGone(fl_share,iv_sina_weibo,iv_wechat_moments,iv_wechat_friends);
                    return;
                }
                CircleShareContent circleShareContent = new CircleShareContent();
                circleShareContent.setTitle(getShareTitle());
                circleShareContent.setShareContent(getShareContent());
                circleShareContent.setShareImage(getShareImage());
                circleShareContent.setTargetUrl("http://party-app.example/party/" + partyDetailBean.get_id() + ".html");
                Utils.shareWechatMoment(this,circleShareContent,this);
                break;
            case R.id.tv_is_follow:
                // Follow taps are ignored until the latest fetch has finished.
                if(finishUpdate)
                    changedFollowStatus();
                break;
        }
    }

    /**
     * Only pending, reject, offline and delete are refused, each with its own toast; any other
     * status, including online, over or null, can be shared.
     */
    private boolean checkShareable(){
        boolean isShareable = false;
        if ("pending".equals(partyDetailBean.getStatus())) {
            ToastUtil.showToast(PartyDetailActivity.this, "申请中的聚会无法分享");
        } else if ("reject".equals(partyDetailBean.getStatus())) {
            ToastUtil.showToast(PartyDetailActivity.this, "未通过的聚会无法分享");
        } else if ("offline".equals(partyDetailBean.getStatus())) {
            ToastUtil.showToast(PartyDetailActivity.this, "已下线的聚会无法分享");
        } else if ("delete".equals(partyDetailBean.getStatus())) {
            ToastUtil.showToast(PartyDetailActivity.this, "已删除的聚会无法分享");
        }else{
            isShareable = true;
        }
        return isShareable;
    }

    /**
     * 注册关闭界面与刷新数据的广播
     */
    private void registerReceiver() {
        // The add-meet broadcast closes this screen; the cancel-meet and accept-apply broadcasts
        // fetch the detail again.
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.add.meet");
        registerReceiver(broadcastReceiver, intentFilter);
        IntentFilter intentFilter1 = new IntentFilter("com.pintu.ganjiang.finish.cancel.meet");
        registerReceiver(refreshReceiver,intentFilter1);
        IntentFilter acceptFilter = new IntentFilter("com.pintu.ganjiang.finish.accept.party.apply");
        registerReceiver(refreshReceiver,acceptFilter);
    }
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fetches again with the intent's partyId extra, the same value onCreate stored in
            // partyId.
            getPartyDetail(getIntent().getStringExtra("partyId"));
        }
    };

    @Override
    protected void onDestroy() {
        // One unregisterReceiver call removes refreshReceiver from both filters it was registered
        // with.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * 关注
     */
    private void changedFollowStatus(){
        // Following needs a signed-in user; otherwise only a toast appears.
        if(GlobalValue.getInstance().getLoginBean() == null || !GlobalValue.getInstance().getLoginBean().isLogin()) {
            ToastUtils.showToast("请先登录哦");
            return;
        }
        String url;
        // The current isFollow picks the endpoint: add when not following, cancel when following.
        if(!isFollow)
            url = "http://party-app.example/app/follow/add";
        else
            url = "http://party-app.example/app/follow/cancel";
        Map<String,String> paramsMap = new HashMap<>();
        // The body identifies the party by its _id, with sourceType "party".
        paramsMap.put("sourceId",partyDetailBean.get_id());
        paramsMap.put("sourceType","party");
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, url, new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                ToastUtils.showToast(msg);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                //更新是否关注状态和数目
                partyDetailBean.setFollowStatus(!isFollow);
                isFollow = partyDetailBean.getFollowStatus();
                if(isFollow){
                    tv_is_follow.setText(R.string.zzic_follow_ing);
                    partyDetailBean.setFollowNum(partyDetailBean.getFollowNum() + 1);
                    tv_follow_num.setText(partyDetailBean.getFollowNum() + "");
                }else{
                    tv_is_follow.setText(R.string.zzic_follow_pre);
                    partyDetailBean.setFollowNum(partyDetailBean.getFollowNum() - 1);
                    tv_follow_num.setText(partyDetailBean.getFollowNum() + "");
                }
            }
        });

    }
    /**
     * 取消发起聚会
     */
    private void deleteParty(){
        // The dialog cannot be cancelled, which blocks interaction until the request ends; both
        // outcomes dismiss it.
        final LoadingDialog loadingDialog = LoadingDialog.newInstance("正在取消发起...");
        loadingDialog.show(getSupportFragmentManager(), TAG);
        loadingDialog.setCancelable(false);
        Map<String,String> paramsMap = new HashMap<>();
        paramsMap.put("_id",partyDetailBean.get_id());
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://party-app.example/app/party/delete", new JSONObject(paramsMap), new HttpRequestCallBack() {
            @Override
            public void onFailed(int errorType, int errorCode, String msg) {
                super.onFailed(errorType, errorCode, msg);
                loadingDialog.dismiss();
                ToastUtils.showToast(msg);
            }

            @Override
            public void onSucceed(JSONObject jsonObject) {
                super.onSucceed(jsonObject);
                loadingDialog.dismiss();
                // Sets result code 1 before finishing, so a caller that started this screen for a
                // result learns the party was cancelled.
                setResult(PartyDetailActivity.EDIT_PARTY_REQUESTCODE);
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back with the share panel open only closes the panel and reports the key as handled.
        if(fl_share.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.setShareGone(fl_share,iv_sina_weibo,iv_wechat_moments,iv_wechat_friends);
        }else {
            // When opened from a notification, back starts MainActivity and finishes, and the key
            // is still passed to super.
            if (isNotification && keyCode == KeyEvent.KEYCODE_BACK) {
                MainActivity.actionStart(this);
                finish();
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful edit or confirm screen also closes this screen.
        if(requestCode == EDIT_PARTY_REQUESTCODE && resultCode  == EditPartyActivity.RESULT_OK){
            finish();
        }
        if(requestCode == ConfirmPartyActivity.RequestCode && resultCode == ConfirmPartyActivity.RESULT_OK){
            finish();
        }
        // Forwards the result to the sign-on handler registered for this request code, as needed
        // by the Weibo authorization; when no handler matches, the call is skipped.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The shared social service instance used for the single sign-on setup in onCreate and the
     * lookup in onActivityResult.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private ImageView iv_sina_weibo;
    private ImageView iv_wechat_friends;
    private ImageView iv_wechat_moments;

    @Override
    public void onShareSucceed() {
        // Called back by the Utils share helpers, which get this activity as their listener; a
        // successful share hides the panel.
        Utils.setShareGone(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends);
    }
    private String getShareTitle(){
        // A blank title gives the prefix alone.
        return StringUtils.isBlank(partyDetailBean.getTitle()) ? "【菁英·聚会】" : "【菁英·聚会】"+partyDetailBean.getTitle();
    }

    private String getShareContent(){
        // The share text quotes the remaining seat count from the latest fetch.
        return "当前剩余" + partyDetailBean.getRemainSeat() + "个席位,诚邀您加入";
    }
    private UMImage getShareImage(){
        // Uses the organizer's image when it is not blank, otherwise the avatar, each with the
        // share size suffix.
        return  StringUtils.isBlank(partyDetailBean.getUserInfo().getImage()) ? new UMImage(this,partyDetailBean.getUserInfo().getAvatar()+ "@!zz-share-party") : new UMImage(this,partyDetailBean.getUserInfo().getImage()+"@!zz-share-party");
    }
}
