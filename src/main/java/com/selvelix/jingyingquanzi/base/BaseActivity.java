/*
 * Activity base that gives each screen a TAG from its class name and cancels the requests sent
 * under that TAG when the screen is destroyed.
 */
package com.selvelix.jingyingquanzi.base;

import android.support.v4.app.FragmentActivity;

import com.selvelix.jingyingquanzi.network.HttpUtils_2;

/**
 * Activity基类，销毁时取消本页面的网络请求
 */
public abstract class BaseActivity extends FragmentActivity {

    protected String TAG = getClass().getSimpleName();

    protected abstract void initViewAndData();

    @Override
    protected void onDestroy() {
        HttpUtils_2.getInstance(this).cancelPendingRequests(TAG);
        super.onDestroy();
    }
}
