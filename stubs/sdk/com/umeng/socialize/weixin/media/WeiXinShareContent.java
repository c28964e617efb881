// Stand-in for the Umeng share SDK (com.umeng.socialize.weixin.media.WeiXinShareContent): a message for a WeChat friend.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMediaObject;

public class WeiXinShareContent extends UMediaObject {
}
