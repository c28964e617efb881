/*
 * Reads and writes string and boolean values in one private preferences file named by
 * PREFERENCE_NAME.
 */
package com.selvelix.jingyingquanzi.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "jingyingquanzi";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        // The default comes back only for a missing key; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return get(context).getString(key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        return get(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return get(context).edit().putBoolean(key, value).commit();
    }
}
