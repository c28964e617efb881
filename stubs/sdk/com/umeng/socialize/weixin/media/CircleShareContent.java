// Stand-in for the Umeng share SDK (com.umeng.socialize.weixin.media.CircleShareContent): a post for WeChat moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMediaObject;

public class CircleShareContent extends UMediaObject {
}
