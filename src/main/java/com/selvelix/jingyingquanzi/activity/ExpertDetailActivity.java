/*
 * Shows one expert's profile, fetched by the id passed in the intent, and keeps the bottom action
 * bar in step with how the signed-in viewer relates to that expert. onCreate reads the extras,
 * binds views and registers a broadcast receiver. onResume, the receiver and the party-editing
 * result each call getExpertDetail, which posts the id, parses the reply into expertDetailBean,
 * sets finishUpdate and calls refreshUI. refreshUI calls setNowStatus and rebuilds the expertise,
 * comment and party sections. Most click handlers that read expertDetailBean check finishUpdate
 * first, and following and sharing act on the parsed bean.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.selvelix.jingyingquanzi.fragment.CommentsFragment;
import com.selvelix.jingyingquanzi.fragment.PriceHelpDialog;
import com.selvelix.jingyingquanzi.model.CommentInfoBean;
import com.selvelix.jingyingquanzi.model.ExpertDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.ScreenUtils;
import com.selvelix.jingyingquanzi.utils.StringUtils;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.selvelix.jingyingquanzi.view.ExpertiseDetailsView;
import com.selvelix.jingyingquanzi.view.PartiesDetailsView;
import com.selvelix.jingyingquanzi.widget.MainScrollView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnShareSucceed so the Utils share helpers, which receive this activity as their
 * callback, can close the share panel after a share completes.
 */
public class ExpertDetailActivity extends BaseActivity implements View.OnClickListener, Utils.OnShareSucceed {

    /**
     * Read from the "expert_id" extra and sent as the "id" field of each detail request.
     */
    private String expert_id;
    /**
     * Null until the first detail response is parsed, and set back to null by the broadcast
     * receiver just before it refetches. refreshUI, setNowStatus and the share helpers read it
     * without a null check; they are reached only from a successful response or behind a
     * finishUpdate check.
     */
    private ExpertDetailBean expertDetailBean;

    private TextView tv_name;
    private TextView tv_expert_info;//领域专家
    private ImageView iv_image;//中间的大图 ,若无展示大图，则展示一个头像在图片位置。
    private ImageView iv_avatar;
    private TextView tv_description;//描述
    private LinearLayout ll_expertise;//专业领域

    private TextView tv_parties_sum;//聚会总数
    private TextView tv_party_friends;//参加聚会的好友数
    private RelativeLayout rl_no_party;//没有聚会，则显示该区域
    private LinearLayout ll_parties;//聚会

    private TextView tv_meet_friends;//约见的好友数
    private LinearLayout ll_comments;//评论区域
    private LinearLayout ll_comments_avatar;//评论中头像区域
    private LinearLayout ll_comments_labels;//评论中头像下面的小标签
    private ViewPager vp_comments_content;//评论中评论内容区域
    private TextView tv_add_party;//收获更多好友，聚会界面
    private LinearLayout ll_all_comments;//全部评论

    private LinearLayout ll_go_for_meet;//约见入口部分
    private LinearLayout ll_friends;

    private LinearLayout ll_self;
    private TextView tv_self_location;
    private TextView tv_self_price_part1;//当前登录用户自己的价格显示
    private TextView tv_self_price_part2;
    private TextView tv_edit_self_info;//当前登录用户编辑自己信息

    private LinearLayout ll_waiting;//约见状态- 申请约见
    private LinearLayout ll_chat;//约见状态- 聊天
    private TextView tv_location;
    private TextView tv_price;
    private TextView tv_price_part2;

    private TextView tv_pending;

    /**
     * Mirrors the bean's follow status. changedFollowStatus uses it to choose between the add and
     * cancel follow requests.
     */
    private boolean isFollow = false;
    private TextView tv_is_follow;
    private TextView tv_follow_num;
    private TextView tv_share;
    private FrameLayout fl_share;//点击分享弹出的框.
    private ImageView iv_wechat_friends;
    private ImageView iv_wechat_moments;
    private ImageView iv_sina_weibo;

    /**
     * When true, leaving through the back arrow or the back key starts MainActivity before this
     * screen finishes.
     */
    private boolean isNotification = false;
    /**
     * Set only by actionStartByChat. It makes the chat button finish this screen instead of
     * opening a new chat, and routes the meeting detail through
     * ConfirmMeetActivity.actionStartByChat.
     */
    private boolean byChat = false;

    /**
     * False from the start of every detail request until its reply has been parsed, and it stays
     * false if the request fails. Click handlers check it so they never read a missing or
     * half-replaced bean.
     */
    private boolean finishUpdate = false;//判断完成了更新

    private RelativeLayout rl_title;
    private MainScrollView sv;
    /**
     * The Sina SSO handler is attached to this controller's config in onCreate, and
     * onActivityResult hands authorisation results back to it.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * A single receiver serves all three actions registered in registerReceiver. Each one drops
     * the cached bean and reloads the whole profile.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            expertDetailBean = null;
            getExpertDetail();
        }
    };

    /**
     * Leaves the byChat extra unset, so onCreate reads it as false.
     */
    public static void actionStart(Context context,String expert_id){
        Intent intent = new Intent(context,ExpertDetailActivity.class);
        intent.putExtra("expert_id",expert_id);
        context.startActivity(intent);
    }

    public static void actionStartByChat(Context context,String expert_id){
        Intent intent = new Intent(context,ExpertDetailActivity.class);
        intent.putExtra("byChat",true);
        intent.putExtra("expert_id",expert_id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_detail);
        // Neither start helper puts this extra, so it stays false unless the launching intent adds
        // it.
        isNotification = getIntent().getBooleanExtra("isNotification",false);
        // byChat is still false here, so a missing extra yields false.
        byChat = getIntent().getBooleanExtra("byChat",byChat);
        // Registered before any share can start, so that onActivityResult can find the handler for
        // the Sina authorisation result.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        //接收expert_id
        expert_id = getIntent().getStringExtra("expert_id");

        // Views are bound before the receiver is registered, because a broadcast leads to
        // refreshUI, which writes to them. The first load itself comes from onResume, not from
        // here.
        initViewAndData();
        //注册广播
        registerReceiver();
    }

    @Override
    public void onResume() {
        // Runs on every return to the foreground, so edits made on other screens, such as the
        // user's own info or a meeting, show up here.
        getExpertDetail();
        super.onResume();
    }

    @Override
    protected void initViewAndData() {

        findViewById(R.id.tv_back).setOnClickListener(this);//返回键
        tv_is_follow = ViewUtils.findViewById(this,R.id.tv_is_follow);
        tv_is_follow.setOnClickListener(this);

        tv_follow_num = ViewUtils.findViewById(this,R.id.tv_follow_num);
        tv_share = ViewUtils.findViewById(this, R.id.tv_share);
        tv_name = ViewUtils.findViewById(this, R.id.tv_name);
        tv_expert_info = ViewUtils.findViewById(this, R.id.tv_expert_info);
        iv_image = ViewUtils.findViewById(this,R.id.iv_image);
        iv_avatar = ViewUtils.findViewById(this, R.id.iv_avatar);
        tv_description = ViewUtils.findViewById(this, R.id.tv_description);

        tv_parties_sum = ViewUtils.findViewById(this, R.id.tv_parties_sum);
        tv_party_friends = ViewUtils.findViewById(this, R.id.tv_party_friends);

        tv_location = ViewUtils.findViewById(this, R.id.tv_location);
        tv_price = ViewUtils.findViewById(this, R.id.tv_price);
        tv_meet_friends = ViewUtils.findViewById(this, R.id.tv_meet_friends);
        tv_price_part2 = ViewUtils.findViewById(this, R.id.tv_price_part2);
        tv_pending = ViewUtils.findViewById(this,R.id.tv_pending);

        ll_expertise = (LinearLayout)findViewById(R.id.ll_expertise);
        ll_parties = (LinearLayout)findViewById(R.id.ll_parties);

        tv_self_location = ViewUtils.findViewById(this, R.id.tv_self_location);
        tv_self_price_part1 = ViewUtils.findViewById(this, R.id.tv_self_price_part1);
        tv_self_price_part2 = ViewUtils.findViewById(this, R.id.tv_self_price_part2);
        tv_edit_self_info = ViewUtils.findViewById(this, R.id.tv_edit_self_info);

        ll_friends = ViewUtils.findViewById(this,R.id.ll_friends);
        ll_friends.setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        fl_share = (FrameLayout)findViewById(R.id.fl_share);
        fl_share.setOnClickListener(this);
        iv_wechat_friends = ViewUtils.findViewById(this,R.id.iv_wechat_friends);
        iv_wechat_friends.setOnClickListener(this);
        iv_wechat_moments = ViewUtils.findViewById(this,R.id.iv_wechat_moments);
        iv_wechat_moments.setOnClickListener(this);
        iv_sina_weibo = ViewUtils.findViewById(this,R.id.iv_sina_weibo);
        iv_sina_weibo.setOnClickListener(this);

        ll_comments = ViewUtils.findViewById(this,R.id.ll_comments);
        ll_comments_avatar = ViewUtils.findViewById(this,R.id.ll_comments_avatar);
        ll_comments_labels = ViewUtils.findViewById(this,R.id.ll_comments_labels);
        vp_comments_content = ViewUtils.findViewById(this,R.id.vp_comments_content);
        tv_add_party = ViewUtils.findViewById(this,R.id.tv_add_party);
        ll_all_comments = ViewUtils.findViewById(this,R.id.ll_all_comments);
        rl_no_party = ViewUtils.findViewById(this,R.id.rl_no_party);
        findViewById(R.id.tv_meet_detail).setOnClickListener(this);
        findViewById(R.id.tv_chat).setOnClickListener(this);
        findViewById(R.id.ll_meet).setOnClickListener(this);
        findViewById(R.id.tv_question).setOnClickListener(this);
        rl_title = ViewUtils.findViewById(this,R.id.rl_title);
        sv = ViewUtils.findViewById(this,R.id.sv);

        // The title bar starts transparent over the large image and becomes more opaque as the
        // page scrolls down.
        sv.setOnScrollListener(new MainScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                if(t>=0){
                    // 标题栏背景透明度随滚动距离占大图高度的比例变化
                    int alpha = (int)Math.min(t*100/Math.max(iv_image.getMeasuredHeight(),1)*2.55,255.0);
                    String AlphaColor = Integer.toHexString(alpha);
                    // Pads to two hex digits so the colour string keeps eight digits. Alpha 10
                    // gives "a", which becomes "0a" and then "#0a3d342f".
                    if(AlphaColor.length()==1){
                        AlphaColor = "0"+AlphaColor;
                    }
                    rl_title.setBackgroundColor(Color.parseColor("#"+AlphaColor+"3d342f"));
                }
            }
        });
    }

    /**
     * Shows exactly one bottom panel, chosen in this order: the viewer's own profile, no meeting
     * yet, a pending or accepted meeting, or a paid or evaluated meeting. Any other meeting status
     * leaves all four hidden.
     */
    private void setNowStatus(){
        ll_go_for_meet = (LinearLayout)findViewById(R.id.ll_go_for_meet);
        ll_waiting = (LinearLayout)findViewById(R.id.ll_waiting);
        ll_chat = (LinearLayout)findViewById(R.id.ll_chat);
        ll_self = (LinearLayout)findViewById(R.id.ll_self);
        ll_waiting.setOnClickListener(this);

        //先将所有状态设置不可见，在根据当前状态加载。
        ll_go_for_meet.setVisibility(View.GONE);
        ll_waiting.setVisibility(View.GONE);
        ll_chat.setVisibility(View.GONE);
        ll_self.setVisibility(View.GONE);
         // The self panel needs both a signed-in user and a matching id. A signed-out viewer falls
         // through to the meeting branches.
         if(GlobalValue.getInstance().getLoginBean().isLogin() && expertDetailBean.get_id().equals(GlobalValue.getInstance().getLoginBean().get_id())){
            ll_self.setVisibility(View.VISIBLE);
            // Province and city are joined with one space.
            String who_place_str = expertDetailBean.getProvince()+" "+expertDetailBean.getCity();
            if(StringUtils.isBlank(who_place_str)){
                tv_self_location.setText("未设置所在城市");
            }else {
                tv_self_location.setText(who_place_str);
            }

            // A price of 0 shows the free-of-charge label and hides the unit text. Any other price
            // is shown as a number with the unit visible.
            if(expertDetailBean.getPrice()==0){
                tv_self_price_part1.setText("免费");
                tv_self_price_part2.setVisibility(View.GONE);
            }else {
                tv_self_price_part1.setText(""+expertDetailBean.getPrice());
                tv_self_price_part2.setVisibility(View.VISIBLE);
            }
            tv_edit_self_info.setOnClickListener(this);//编辑自己的名片

            // On the viewer's own profile, the add-party button is restyled and becomes a shortcut
            // to creating a party. Only a login status of "expert" opens the editor, with request
            // code 1; onActivityResult refetches the profile when that editor returns OK.
            tv_add_party.setTextColor(getResources().getColor(R.color.white));//设置字体白色
            tv_add_party.setBackgroundResource(R.drawable.button_b_s_bg);
            // 发起聚会
            tv_add_party.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(GlobalValue.getInstance().getLoginBean().getStatus().equals("expert")){
                        EditPartyActivity.actionStartForResult(ExpertDetailActivity.this,1);
                    }else {
                        ToastUtils.showToast("您当前还不是菁英，不能发起聚会哦");
                    }
                }
            });

        }else  if(expertDetailBean.getMeetInfo() == null){
            ll_go_for_meet.setVisibility(View.VISIBLE);

            //菁英所在城市
            if(!StringUtils.isBlank(expertDetailBean.getCity())){
                // Set only when the city is not blank; otherwise the view keeps its earlier text.
                tv_location.setText("所在位置："+expertDetailBean.getCity());
            }

            if(expertDetailBean.getPrice()==0){
                tv_price_part2.setText("本次约见免费");
                tv_price.setVisibility(View.GONE);
            }else {
                tv_price.setText(""+ expertDetailBean.getPrice());
                tv_price.setVisibility(View.VISIBLE);
                tv_price_part2.setText("元");
            }
        }else if("pending".equals(expertDetailBean.getMeetInfo().getStatus())){
            ll_waiting.setVisibility(View.VISIBLE);
            tv_pending.setText("申 请 约 见 菁 英：待 确 认");
            ll_waiting.setOnClickListener(this);//根据meet_id在检测一次后续的状态。
        }else if("accept".equals(expertDetailBean.getMeetInfo().getStatus())){
            ll_waiting.setVisibility(View.VISIBLE);
            tv_pending.setText("申 请 约 见 菁 英：待 支 付");
        }else if("paid".equals(expertDetailBean.getMeetInfo().getStatus()) ||"unEvaluate".equals(expertDetailBean.getMeetInfo().getStatus()) || "evaluated".equals(expertDetailBean.getMeetInfo().getStatus())){
            ll_chat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取专家详情
     */
    private void getExpertDetail(){

        Map<String,String> paramsMap = new HashMap<>();

        paramsMap.put("id",expert_id);

        // Cleared before the request so that clicks made while it runs are ignored. A failed
        // request leaves it false until the next successful load.
        finishUpdate = false;
        HttpUtils_2.getInstance(this)
                .sendPostRequest(TAG, "http://app.example/app/expert/detail",
                        new JSONObject(paramsMap),
                        new HttpRequestCallBack() {
                            @Override
                            public void onFailed(int errorType, int errorCode, String msg) {
                                super.onFailed(errorType, errorCode, msg);
                                ToastUtils.showToast(msg);
                            }

                            @Override
                            public void onSucceed(JSONObject jsonObject) {
                                super.onSucceed(jsonObject);
                                expertDetailBean = JSONParser.getExpertDetail(jsonObject);
                                // Set before refreshUI, so the listeners it installs can act as
                                // soon as the views appear.
                                finishUpdate = true;
                                refreshUI();
                                // The loading overlay is hidden only on success, so after a failed
                                // first load it stays over the page.
                                findViewById(R.id.fl_loading).setVisibility(View.GONE);
                            }
                        });
    }

    /**
     * Every section is rebuilt from expertDetailBean. The containers are emptied first so that
     * repeated loads from onResume or broadcasts do not duplicate rows.
     */
    private void refreshUI(){
        setNowStatus();
        ll_expertise.removeAllViews();//准备加载， 先重置
        ll_parties.removeAllViews();

        //关注
        isFollow = expertDetailBean.getFollowStatus();
        if(isFollow){
            tv_is_follow.setText(R.string.zzic_follow_ing);
        }else {
            tv_is_follow.setText(R.string.zzic_follow_pre);
        }

        tv_follow_num.setText(""+expertDetailBean.getFollowNum());

        tv_name.setText("—— "+expertDetailBean.getName());
        if(expertDetailBean.getPosition()!=null){
            StringBuilder stringBuilder = new StringBuilder();
            // Joins the positions with a trailing comma and then trims it: ["A","B"] becomes
            // "A,B," and then "A,B". An empty list leaves the text empty.
            for (int i = 0;i<expertDetailBean.getPosition().size();i++){
                stringBuilder.append(expertDetailBean.getPosition().get(i)+",");
            }
            //去除多余的逗号
            if(stringBuilder.length()>1){
                stringBuilder.deleteCharAt(stringBuilder.length() -1);
            }
            tv_expert_info.setText(stringBuilder.toString());//专家的公司
        }

        //加载中间图片
        if(!StringUtils.isBlank(expertDetailBean.getImage())){
            iv_image.setVisibility(View.VISIBLE);
            iv_avatar.setVisibility(View.GONE);
            // The tag holds the last URL loaded into this view, so a refresh with the same image
            // skips a reload.
            if(iv_image.getTag() == null || !iv_image.getTag().equals(expertDetailBean.getImage())){
                ImageLoader.getInstance().displayImage(expertDetailBean.getImage(), iv_image,BaseApplication.getInstance().getAvatarDisplayImageOptions());
                iv_image.setTag(expertDetailBean.getImage());
            }
        }else {
            iv_image.setVisibility(View.GONE);
            iv_avatar.setVisibility(View.VISIBLE);
            if(iv_avatar.getTag() == null || !iv_avatar.getTag().equals(expertDetailBean.getAvatar())){
                // A fixed suffix is added to the URL for the request, while the tag keeps the bare
                // avatar URL that the comparison above checks.
                ImageLoader.getInstance().displayImage(expertDetailBean.getAvatar()+"@!zz-app-avatar-detail", iv_avatar,BaseApplication.getInstance().getAvatarDisplayImageOptions());
                iv_avatar.setTag(expertDetailBean.getAvatar());
            }
        }

        //菁英名片
        if(!StringUtils.isBlank(expertDetailBean.getDescription())){
            tv_description.setText(expertDetailBean.getDescription());
        }


        if(expertDetailBean.getExpertiseDetails()!= null && expertDetailBean.getExpertiseDetails().size()>0) {
            ll_expertise.setVisibility(View.VISIBLE);
            for(int i= 0;i<expertDetailBean.getExpertiseDetails().size();i++) {
                //需要有描述
                if(StringUtils.isBlank(expertDetailBean.getExpertiseDetails().get(i).getDetail())){
                    continue;
                }
                ExpertiseDetailsView expertiseDetailsView = new ExpertiseDetailsView(this);
                expertiseDetailsView.setExpertiseName(expertDetailBean.getExpertiseDetails().get(i).getExpertiseName());
                expertiseDetailsView.setExpertiseDetail(expertDetailBean.getExpertiseDetails().get(i).getDetail());
                ll_expertise.addView(expertiseDetailsView);
            }
        }else {
            ll_expertise.setVisibility(View.GONE);
        }

        //评论信息
        if(expertDetailBean.getComments().getData() != null && expertDetailBean.getComments().getData().size()>0){
            addComment(expertDetailBean.getComments().getData());
        }


        //组织聚会
        tv_parties_sum.setText(""+expertDetailBean.getParties().getTotal());
        tv_party_friends.setText(""+expertDetailBean.getPartyMeNum());

        if(expertDetailBean.getParties().getData()!=null && expertDetailBean.getParties().getData().size()>0){
            rl_no_party.setVisibility(View.GONE);
            for(int i =0;i<expertDetailBean.getParties().getData().size();i++){
                // The index is captured for the listener, which reads the bean again at click
                // time. Clicks are ignored while finishUpdate is false during a refetch.
                final int position = i;
                final PartiesDetailsView partiesDetailsView = new PartiesDetailsView(this);
                partiesDetailsView.setPartyTitle(expertDetailBean.getParties().getData().get(i).getTitle());//标题
                partiesDetailsView.setPartyLocation(expertDetailBean.getParties().getData().get(i).getProvince() + "  "+expertDetailBean.getParties().getData().get(i).getCity());//位置
                partiesDetailsView.setPartyStatus(expertDetailBean.getParties().getData().get(i).getStatus(),expertDetailBean.getParties().getData().get(i).getTime());//状态,发起的活动日期
                partiesDetailsView.setPartyHeadCount(""+expertDetailBean.getParties().getData().get(i).getHeadCount());//人数
                partiesDetailsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //聚会的id
                        if(finishUpdate){
                            PartyDetailActivity.actionStart(ExpertDetailActivity.this,expertDetailBean.getParties().getData().get(position).get_id());
                        }
                    }
                });
                    ll_parties.addView(partiesDetailsView);
            }

        }else {
            rl_no_party.setVisibility(View.VISIBLE);
        }

        tv_meet_friends.setText(""+expertDetailBean.getFriendsNum());

    }

    @Override
    public void onClick(View v) {
        // Handlers that read expertDetailBean check finishUpdate first. The help, edit-info, back
        // and share-panel cases do not need the loaded data.
        switch (v.getId()){
            case R.id.tv_question:
                PriceHelpDialog priceHelpDialog = PriceHelpDialog.newInstanceByMeet();
                priceHelpDialog.show(getSupportFragmentManager(),TAG);
                break;

            case R.id.ll_friends:
                if(finishUpdate){
                    ExpertFriendsActivity.actionStart(this,expertDetailBean.get_id());
                }
                break;

            case R.id.ll_meet://菁英约见
                // A signed-out viewer is sent to sign-up, and the case exits before the data
                // check.
                if(!GlobalValue.getInstance().getLoginBean().isLogin()){
                    SignUpActivity.actionStartByMeetOrParty(this);
                    break;
                }
                if(finishUpdate){
                    // Passes the image with a list-size suffix, the price converted to a string,
                    // and the expert id to the invite editor.
                    EditInviteActivity.actionStart(this,expertDetailBean.getImageOrAvatar()+"@!zz-app-list",expertDetailBean.getName(),expertDetailBean.getPrice()+"",expertDetailBean.get_id());
                }
                break;

            case R.id.tv_edit_self_info:
                //编辑用户信息
                EditUserInfoActivity.actionStart(this);

                break;

            case R.id.ll_waiting://待确认状态，点击跳入的界面
            // Both views open the current meeting by its id. The waiting panel is only shown when
            // meeting info exists.
            case R.id.tv_meet_detail:
                if(!finishUpdate){
                    break;
                }
                if(byChat){
                    ConfirmMeetActivity.actionStartByChat(this,expertDetailBean.getMeetInfo().get_id());
                }else {
                    ConfirmMeetActivity.actionStart(this,expertDetailBean.getMeetInfo().get_id());
                }
                break;
            case R.id.tv_chat://聊天
                // In chat mode this screen was opened from a chat, so finishing returns there.
                // This branch does not check finishUpdate.
                if(byChat){
                    finish();
                }else if(finishUpdate){
                    RongIM.getInstance().startPrivateChat(this, expertDetailBean.get_id(), expertDetailBean.getName());
                }
                break;

            case R.id.tv_back:
                // From a notification there may be nothing behind this screen, so the main screen
                // is started first.
                if(isNotification){
                    MainActivity.actionStart(this);
                    finish();
                }else {
                    finish();
                }
                break;

            case R.id.tv_share:
                // The panel opens only once data has loaded, since every share target below builds
                // its content from the bean.
                if(finishUpdate) {
                    Utils.setShareVisible(fl_share,iv_sina_weibo,iv_wechat_moments,iv_wechat_friends,this);
                }
                break;

            case R.id.fl_share:
                Utils.setShareGone(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends);
                break;

            case R.id.iv_sina_weibo:
                if(!finishUpdate){
                    break;
                }
                // For Sina the profile link is appended to the text itself. The two WeChat cases
                // pass the same link as a target URL instead.
                SinaShareContent sinaShareContent = new SinaShareContent();
                sinaShareContent.setTitle(getShareTitle());
                sinaShareContent.setShareContent(getShareContent() +
                        "http://app.example/expert/" + expertDetailBean.get_id() + ".html");
                sinaShareContent.setShareImage(getShareImage());
                Utils.shareSina(this, sinaShareContent, this);
                break;

            case R.id.iv_wechat_friends:// 微信好友
                if(!finishUpdate){
                    break;
                }
                WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
                weiXinShareContent.setTitle(getShareTitle());
                weiXinShareContent.setShareContent(getShareContent());
                weiXinShareContent.setShareImage(getShareImage());
                weiXinShareContent.setTargetUrl("http://app.example/expert/" + expertDetailBean.get_id()
                        + ".html");
                Utils.shareWechatFriends(this, weiXinShareContent, this);
                break;

            case R.id.iv_wechat_moments:
                if(!finishUpdate){
                    break;
                }
                CircleShareContent circleShareContent = new CircleShareContent();
                circleShareContent.setTitle(getShareTitle());
                circleShareContent.setShareContent(getShareContent());
                circleShareContent.setShareImage(getShareImage());
                circleShareContent.setTargetUrl("http://app.example/expert/" + expertDetailBean.get_id()
                        + ".html");
                Utils.shareWechatMoment(this, circleShareContent, this);
                break;

            //关注id
            case R.id.tv_is_follow:
                // Ignored until the profile is loaded, because the request needs the expert id and
                // the current follow state.
                if(finishUpdate) {
                    changedFollowStatus();
                }
                break;

            default:
                break;
        }
    }



    //注册广播,并接受
    private void registerReceiver(){
        //切换约见成功
        IntentFilter intentFilter = new IntentFilter("com.pintu.ganjiang.finish.add.meet");
        // All three filters point to the same receiver, so any of these actions triggers the
        // reload.
        registerReceiver(broadcastReceiver, intentFilter);
        //取消约见成功
        IntentFilter cancelFilter = new IntentFilter("com.pintu.ganjiang.finish.cancel.meet");
        registerReceiver(broadcastReceiver,cancelFilter);
        //更新完成用户信息
        IntentFilter refreshFiler = new IntentFilter("com.pintu.ganjiang.finish.update.self.user.info");
        registerReceiver(broadcastReceiver,refreshFiler);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }


    /**
     * Parallel lists: index i is the avatar and the label for comment page i. CommentListener
     * indexes both lists by page position.
     */
    private ArrayList<ImageView> commentAvatars = new ArrayList<>();
    private ArrayList<ImageView> commentAvatarLabels = new ArrayList<>();
    /**
     * Rebuilds the comment carousel: a row of avatars, a row of marker images under them, and a
     * pager of comment pages. Callers pass a non-empty list, which the get(0) calls below rely on.
     */
    private void addComment(List<CommentInfoBean> commentInfoBeans){
        ll_comments.setVisibility(View.VISIBLE);
        ll_comments_avatar.removeAllViews();
        ll_comments_labels.removeAllViews();
        commentAvatars.clear();
        commentAvatarLabels.clear();
        ArrayList<CommentsFragment> commentsFragments = new ArrayList<>();
        // Caps the carousel at four comments: six comments still give four avatars, four markers
        // and four pages.
        for (int i=0;i<commentInfoBeans.size()&& i!=4;i++){
            //评论头像
            final int index = i;
            CircleImageView circleImageView = new CircleImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.dipToPx(this,35),ScreenUtils.dipToPx(this,35));
            lp.setMargins(ScreenUtils.dipToPx(this,3),0,ScreenUtils.dipToPx(this,3),0);
            circleImageView.setLayoutParams(lp);
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an avatar pages to the same index, which then updates the highlight
                    // through CommentListener.
                    vp_comments_content.setCurrentItem(index);
                }
            });
            ll_comments_avatar.addView(circleImageView);
            commentAvatars.add(circleImageView);

            // The view was just created, so its tag is null and the image is always requested
            // here.
            if(circleImageView.getTag() == null || !circleImageView.getTag().equals(commentInfoBeans.get(i).getUserInfo().getImageOrAvatar())){
                ImageLoader.getInstance().displayImage(commentInfoBeans.get(i).getUserInfo().getImageOrAvatar() + "@!zz-app-list", circleImageView, BaseApplication.getInstance().getAvatarDisplayImageOptions());
                circleImageView.setTag(commentInfoBeans.get(i).getUserInfo().getImageOrAvatar());
            }

            //评论内容
            List<String> positionsList = commentInfoBeans.get(i).getUserInfo().getPosition();
            StringBuilder positions = new StringBuilder();
            if(positionsList != null && positionsList.size()>0){
                for(String position :positionsList){
                    positions.append(position+",");
                }
                // Drops the trailing comma left by the loop, so ["A","B"] becomes "A,B".
                positions.deleteCharAt(positions.length()-1);
            }
            commentsFragments.add(CommentsFragment.newInstance(commentInfoBeans.get(i).getContent(),commentInfoBeans.get(i).getUserInfo().getName(),positions.toString()));

            //评论头像对应的下标
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.mipmap.point_key0);
            LinearLayout.LayoutParams label_lp = new LinearLayout.LayoutParams(ScreenUtils.dipToPx(this,19),ScreenUtils.dipToPx(this,9));
            label_lp.setMargins(ScreenUtils.dipToPx(this,11),0,ScreenUtils.dipToPx(this,11),0);
            imageView.setLayoutParams(label_lp);
            ll_comments_labels.addView(imageView);
            commentAvatarLabels.add(imageView);
        }

        // A new adapter is set on every call. Old listeners are cleared before adding one, so
        // repeated loads do not stack page-change listeners.
        vp_comments_content.setAdapter(new CommentAdapter(getSupportFragmentManager(),commentsFragments));
        vp_comments_content.clearOnPageChangeListeners();
        vp_comments_content.addOnPageChangeListener(new CommentListener());
        // The limit exceeds the four-page maximum, so every comment page stays in memory.
        vp_comments_content.setOffscreenPageLimit(10);
        for(ImageView view : commentAvatars){
            view.setAlpha(0.5f);
        }
        // The first comment starts selected: its avatar is fully opaque and only its marker is
        // shown.
        commentAvatars.get(0).setAlpha(1.0f);

        for(ImageView view :commentAvatarLabels){
            view.setVisibility(View.INVISIBLE);
        }
        commentAvatarLabels.get(0).setVisibility(View.VISIBLE);

        ll_all_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(finishUpdate){
                   MeetListActivity.actionStartComment(ExpertDetailActivity.this,expertDetailBean.get_id());
               }
            }
        });
    }

    /**
     * Function  评论的切换
     */
    private class CommentListener implements ViewPager.OnPageChangeListener{

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position             Position index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // Dims every avatar and shows only the selected marker. The position is always in
            // range, because the page count equals the avatar count.
            for(ImageView view : commentAvatars){
                view.setAlpha(0.5f);
            }
            commentAvatars.get(position).setAlpha(1.0f);

            for(ImageView view :commentAvatarLabels){
                view.setVisibility(View.INVISIBLE);
            }
            commentAvatarLabels.get(position).setVisibility(View.VISIBLE);
        }

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         * @see ViewPager#SCROLL_STATE_IDLE
         * @see ViewPager#SCROLL_STATE_DRAGGING
         * @see ViewPager#SCROLL_STATE_SETTLING
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    /**
     * Serves the fragment list built by addComment. Each load creates a new adapter over a new
     * list.
     */
    private class CommentAdapter extends FragmentPagerAdapter {

        private ArrayList<CommentsFragment> commentsFragments;

        public CommentAdapter(FragmentManager fm,ArrayList<CommentsFragment> commentsFragments) {
            super(fm);
            this.commentsFragments = commentsFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return commentsFragments.get(position);
        }

        @Override
        public int getCount() {
            return commentsFragments.size();
        }

        // A new id per fragment, so a reload does not reattach the old pages under the old tags.
        @Override
        public long getItemId(int position) {
            return commentsFragments.get(position).hashCode();
        }
    }

    /**
     * 分享完成后调用
     */
    @Override
    public void onShareSucceed() {
        // Called back by the Utils share helpers after a share, to close the share panel.
        Utils.setShareGone(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends);
    }

    /**
     * 改变关注状态
     */
    private void changedFollowStatus(){
        // A missing or signed-out login only shows a toast. No request is sent.
        if(GlobalValue.getInstance().getLoginBean() == null || !GlobalValue.getInstance().getLoginBean().isLogin()){
            ToastUtils.showToast("请先登录哦");
            return;
        }
        String url ;
        // Following the expert when not followed, and unfollowing when followed.
        if(!isFollow){
            url = "http://app.example/app/follow/add";
        }else {
            url = "http://app.example/app/follow/cancel";
        }
        Map<String,String> paramsMap = new HashMap<>();
        paramsMap.put("sourceId",expertDetailBean.get_id());
        paramsMap.put("sourceType","user");

        HttpUtils_2.getInstance(this)
                .sendPostRequest(TAG, url,
                        new JSONObject(paramsMap),
                        new HttpRequestCallBack() {
                            @Override
                            public void onFailed(int errorType, int errorCode, String msg) {
                                super.onFailed(errorType, errorCode, msg);
                                ToastUtils.showToast(msg);
                            }

                            @Override
                            public void onSucceed(JSONObject jsonObject) {
                                super.onSucceed(jsonObject);
                                //改变成功！
                                expertDetailBean.setFollowStatus(!isFollow);
                                isFollow = expertDetailBean.getFollowStatus();
                                if(isFollow){
                                    tv_is_follow.setText(R.string.zzic_follow_ing);
                                    expertDetailBean.setFollowNum(expertDetailBean.getFollowNum()+1);
                                    tv_follow_num.setText(""+expertDetailBean.getFollowNum());
                                }else {
                                    tv_is_follow.setText(R.string.zzic_follow_pre);
                                    expertDetailBean.setFollowNum(expertDetailBean.getFollowNum()-1);
                                    tv_follow_num.setText(""+expertDetailBean.getFollowNum());
                                }
                            }
                        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // With the share panel open, back only closes the panel and consumes the key. Otherwise a
        // back from a notification starts MainActivity and finishes, and the key still goes to the
        // default handling.
        if(fl_share.getVisibility() == View.VISIBLE && keyCode == KeyEvent.KEYCODE_BACK){
            Utils.setShareGone(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends);
            flag = true;
        }else {
            if(isNotification && keyCode == KeyEvent.KEYCODE_BACK){
                MainActivity.actionStart(this);
                finish();
            }
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the party editor launched from setNowStatus, so a created party
        // is reloaded into the list.
        if(requestCode== 1 && resultCode ==EditPartyActivity.RESULT_OK){
            getExpertDetail();
        }
        // A confirmed meeting closes this profile as well.
        if(requestCode == ConfirmMeetActivity.RequestCode && resultCode == ConfirmMeetActivity.RESULT_OK){
            finish();
        }
        // getSsoHandler returns null for request codes that belong to no SSO handler. Only Sina
        // authorisation results are handed on.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private String getShareTitle(){
        // Uses the first position when it is not blank; otherwise only the fixed prefix.
        if(expertDetailBean.getPosition() != null && expertDetailBean.getPosition().size()>0
                && !StringUtils.isBlank(expertDetailBean.getPosition().get(0))){
            return "【菁英·人脉】"+expertDetailBean.getPosition().get(0);
        }
        return "【菁英·人脉】";
    }

    private String getShareContent(){
        // Builds a greeting, the name, and then each non-blank expertise name followed by a comma.
        // The last comma is trimmed before the suffix is added: "X", "" and "Y" give "X,Y," and
        // then "X,Y". Without expertise, only the greeting and name remain.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("你好,我是");
        stringBuilder.append(StringUtils.isBlank(expertDetailBean.getName()) ? "": expertDetailBean.getName());
        if(expertDetailBean.getExpertiseDetails() != null && expertDetailBean.getExpertiseDetails().size() > 0){
            stringBuilder.append(",来自");
            for(int i = 0; i < expertDetailBean.getExpertiseDetails().size(); i++){
                stringBuilder.append(StringUtils.isBlank(expertDetailBean.getExpertiseDetails().get(i).getExpertiseName())? "": expertDetailBean.getExpertiseDetails().get(i).getExpertiseName() + ",");
            }
            if(stringBuilder.charAt(stringBuilder.length() - 1) == ','){
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            stringBuilder.append("领域的菁英");
        }
        return stringBuilder.toString();
    }

    private UMImage getShareImage(){
        // Uses the same image-or-avatar choice as the large picture on the page, with a share-size
        // suffix added.
        if(StringUtils.isBlank(expertDetailBean.getImage())){
            return new UMImage(this, expertDetailBean.getAvatar()+"@!zz-share-user");
        }
        return new UMImage(this, expertDetailBean.getImage()+"@!zz-share-user");
    }

}
