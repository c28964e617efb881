/*
 * Shows an expert's relation map in a WebView, lists that expert's friends in a fragment below it,
 * and shares the map page to Sina Weibo or WeChat. The expert id comes in as an intent extra and
 * builds both the page URL and the friends fragment. Sharing reads the id back from the currently
 * loaded URL. It fetches expert details when the cached bean is missing or belongs to another id,
 * then opens the share panel. The share texts and image come from that bean, and a successful
 * share hides the panel through the OnShareSucceed callback.
 */
package com.selvelix.jingyingquanzi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvelix.jingyingquanzi.R;
import com.selvelix.jingyingquanzi.base.BaseActivity;
import com.selvelix.jingyingquanzi.fragment.ExpertFriendsFragment;
import com.selvelix.jingyingquanzi.model.ExpertDetailBean;
import com.selvelix.jingyingquanzi.network.HttpRequestCallBack;
import com.selvelix.jingyingquanzi.network.HttpUtils_2;
import com.selvelix.jingyingquanzi.utils.JSONParser;
import com.selvelix.jingyingquanzi.utils.ToastUtils;
import com.selvelix.jingyingquanzi.utils.Utils;
import com.selvelix.jingyingquanzi.utils.ViewUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专家人脉界面
 */
public class ExpertFriendsActivity extends BaseActivity implements View.OnClickListener, Utils.OnShareSucceed {

    private TextView tv_title;          //标题
    private ImageView iv_sina_weibo;    //新浪微博
    private FrameLayout fl_share;       //分享框
    private ImageView iv_wechat_friends;//微信好友
    private ImageView iv_wechat_moments;//微信朋友圈
    private WebView webView;            //人脉图
    /**
     * Set by getExpertDetail and null until a detail request succeeds. The title and content
     * getters return null while it is unset.
     */
    private ExpertDetailBean expertDetailBean;

    //友盟分享服务
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * 启动该Activity
     *
     * @param context
     */
    public static void actionStart(Context context, String expertId) {
        Intent intent = new Intent(context, ExpertFriendsActivity.class);
        intent.putExtra("expertId", expertId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_friends);
        // Registers the Sina SSO handler on the social service before any share can be triggered.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        initViewAndData();
    }

    @Override
    protected void initViewAndData() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        tv_title = ViewUtils.findViewById(this, R.id.tv_title);
        tv_title.setText("一 度 人 脉");
        findViewById(R.id.tv_share).setOnClickListener(this);
        iv_sina_weibo = (ImageView) findViewById(R.id.iv_sina_weibo);
        iv_sina_weibo.setOnClickListener(this);
        iv_wechat_friends = (ImageView) findViewById(R.id.iv_wechat_friends);
        iv_wechat_friends.setOnClickListener(this);
        iv_wechat_moments = (ImageView) findViewById(R.id.iv_wechat_moments);
        iv_wechat_moments.setOnClickListener(this);
        fl_share = (FrameLayout) findViewById(R.id.fl_share);
        fl_share.setOnClickListener(this);
        webView = ViewUtils.findViewById(this, R.id.webView);

        //  设置自适应屏幕，两者合用
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        //设置支持javascript
        webView.getSettings().setJavaScriptEnabled(true);

        //设置HTML缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Starts from the default response, which lets the WebView load the URL itself. It
                // is replaced only for URLs carrying the asset marker.
                WebResourceResponse webResourceResponse = super.shouldInterceptRequest(view, url);
                //带有本地资源标记的请求从assets中读取
                if (url != null && url.contains("**android_assets**/")) {
                    String assertPath = url.substring(url.indexOf("**android_assets**/") + "**android_assets**/".length(), url.length());
                    try {
                        webResourceResponse = new WebResourceResponse("application/x-font-ttf", "UTF8", getAssets().open(assertPath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return webResourceResponse;
            }
        });
        // The page URL ends in the expert id followed by .html, and the share handler depends on
        // this shape to recover the id.
        webView.loadUrl("http://api.example/user/relationMap/" + getIntent().getStringExtra("expertId") + ".html");
        // 人脉图下方列出TA的好友（不分领域）
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_friends, ExpertFriendsFragment.newInstance(getIntent().getStringExtra("expertId"), "")).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.tv_back:
                finish();
                break;
            //分享
            case R.id.tv_share:
                String expertIdInUrl = webView.getUrl();
                // Nothing to share until an expert's map page is shown.
                if (expertIdInUrl == null || !expertIdInUrl.contains(".html")) {
                    break;
                }
                // Takes the text between the last slash and ".html", so ".../relationMap/42.html"
                // gives "42". Because it reads the current URL, a page navigated to inside the
                // WebView decides which id is shared.
                expertIdInUrl = expertIdInUrl.substring(expertIdInUrl.lastIndexOf("/") + 1, expertIdInUrl.indexOf(".html"));
                // The cached bean is reused only when its id matches. Otherwise a fresh request
                // opens the panel once it returns.
                if (expertDetailBean != null && expertDetailBean.get_id().equals(expertIdInUrl)) {
                    Utils.setShareVisible(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends, this);
                } else {
                    getExpertDetail(expertIdInUrl);
                }
                break;
            //点击布局隐藏分享框
            case R.id.fl_share:
                Utils.setShareGone(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends);
                break;
            //新浪微博
            case R.id.iv_sina_weibo:
                SinaShareContent sinaShareContent = new SinaShareContent();
                sinaShareContent.setTitle(getShareTitle());
                // Weibo gets the page URL appended to its text, whereas both WeChat shares pass it
                // as a separate target URL.
                sinaShareContent.setShareContent(getShareContent() + webView.getUrl());
                sinaShareContent.setShareImage(getShareImage());
                Utils.shareSina(this, sinaShareContent, this);
                break;
            //微信好友
            case R.id.iv_wechat_friends:
                WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
                weiXinShareContent.setTitle(getShareTitle());
                weiXinShareContent.setShareContent(getShareContent());
                weiXinShareContent.setShareImage(getShareImage());
                weiXinShareContent.setTargetUrl(webView.getUrl());
                Utils.shareWechatFriends(this, weiXinShareContent, this);
                break;
            //微信朋友圈
            case R.id.iv_wechat_moments:
                CircleShareContent circleShareContent = new CircleShareContent();
                circleShareContent.setTitle(getShareTitle());
                circleShareContent.setShareContent(getShareContent());
                circleShareContent.setShareImage(getShareImage());
                circleShareContent.setTargetUrl(webView.getUrl());
                Utils.shareWechatMoment(this, circleShareContent, this);
                break;
            default:
                break;
        }
    }

    /**
     * 获取专家详细信息,用于分享
     *
     * @param expertId
     */
    private void getExpertDetail(String expertId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", expertId);
        HttpUtils_2.getInstance(this).sendPostRequest(TAG, "http://api.example/app/expert/detail", new JSONObject(paramsMap),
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
                        // The panel opens only after the bean is assigned, so the share getters
                        // read the fetched expert.
                        Utils.setShareVisible(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends, ExpertFriendsActivity.this);
                    }
                });
    }

    /**
     * 获取分享标题
     *
     * @return
     */
    private String getShareTitle() {
        // Joins a fixed prefix, the expert's name and a fixed suffix. It returns null when no
        // detail has been loaded.
        return expertDetailBean != null ? "【菁英·人脉图谱】一张图看完" + expertDetailBean.getName() + "的菁英人脉" : null;
    }

    /**
     * 获取分享内容
     */
    private String getShareContent() {
        return expertDetailBean != null ? expertDetailBean.getName() + "当前结识了" + expertDetailBean.getFriendsNum() + "位菁英，看看都有谁" : null;
    }

    /**
     * 获取分享图片
     *
     * @return
     */
    private UMImage getShareImage() {
        // Appends a fixed suffix to the bean's image-or-avatar URL to form the shared picture.
        return new UMImage(this, expertDetailBean.getImageOrAvatar() + "@!zz-share-relationmap");
    }

    @Override
    protected void onDestroy() {
        // Child views are removed and the WebView destroyed before super.onDestroy, releasing its
        // resources while the activity still exists.
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onShareSucceed() {
        // Called by the Utils share helpers after a successful share, and closes the share panel.
        Utils.setShareGone(fl_share, iv_sina_weibo, iv_wechat_moments, iv_wechat_friends);
    }
}
