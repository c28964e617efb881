// Stand-in for the Umeng share SDK (com.umeng.socialize.media.SinaShareContent): a post for Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends UMediaObject {
}
