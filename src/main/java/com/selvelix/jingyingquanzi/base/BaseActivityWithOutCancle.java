/*
 * Activity base with the same class-name TAG and init hook as BaseActivity, but no request
 * cancelling on destroy.
 */
package com.selvelix.jingyingquanzi.base;

import android.support.v4.app.FragmentActivity;

/**
 * Activity基类，离开时不取消网络请求（闪屏页用）
 */
public abstract class BaseActivityWithOutCancle extends FragmentActivity {

    protected String TAG = getClass().getSimpleName();

    protected abstract void initViewAndData();
}
