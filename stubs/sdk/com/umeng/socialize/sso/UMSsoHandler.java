// Stand-in for the Umeng share SDK (com.umeng.socialize.sso.UMSsoHandler): a platform's single sign-on, fed the
// activity results of its request code.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public abstract int getRequestCode();

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
