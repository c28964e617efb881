/*
 * Logging shortcuts at debug, info and error level under one shared tag.
 */
package com.selvelix.jingyingquanzi.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {

    private static final String TAG = "jingyingquanzi";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * This overload uses the caller's tag instead of the shared one and logs the throwable's stack
     * trace.
     */
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
