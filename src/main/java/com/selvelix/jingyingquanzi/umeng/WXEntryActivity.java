package com.selvelix.jingyingquanzi.umeng;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信分享操作界面
 */
public class WXEntryActivity extends WXCallbackActivity {

}
