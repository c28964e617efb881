// Stand-in for the Umeng share SDK (com.umeng.socialize.sso.SinaSsoHandler): Sina Weibo's single sign-on (nothing to sign in to here).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    @Override
    public int getRequestCode() {
        return 5650;
    }
}
