/*
 * Typed getters over org.json that return the caller's default instead of throwing. Each getter
 * checks missing first, then calls the matching org.json getter and turns a JSONException into the
 * default. The String overloads parse the text through toJSONObject first, so bad text also yields
 * the default.
 */
package com.selvelix.jingyingquanzi.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON取值工具，对象为空、键不存在、值为null或类型不符时返回默认值
 */
public class JSONUtils {

    private static boolean missing(JSONObject jsonObject, String key) {
        // isNull is true both for an absent key and for an explicit JSON null, so both give the
        // default, as does a blank key.
        return jsonObject == null || StringUtils.isBlank(key) || jsonObject.isNull(key);
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        if (missing(jsonObject, key)) return defaultValue;
        try {
            // org.json coerces convertible values, so a string "true" still gives true; only
            // values it cannot convert fall back to the default.
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        if (missing(jsonObject, key)) return defaultValue;
        try {
            // org.json converts strings like "12" and also doubles, so 3.7 gives 3 rather than the
            // default.
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static double getDouble(JSONObject jsonObject, String key, double defaultValue) {
        if (missing(jsonObject, key)) return defaultValue;
        try {
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        if (missing(jsonObject, key)) return defaultValue;
        try {
            return jsonObject.getString(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(String json, String key, String defaultValue) {
        return getString(toJSONObject(json), key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
        if (missing(jsonObject, key)) return defaultValue;
        try {
            return jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(String json, String key, JSONObject defaultValue) {
        return getJSONObject(toJSONObject(json), key, defaultValue);
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key, JSONArray defaultValue) {
        if (missing(jsonObject, key)) return defaultValue;
        try {
            return jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    // 文本不是JSON对象时返回null
    private static JSONObject toJSONObject(String json) {
        // Blank text, malformed text and a top-level JSON array all give null, which missing then
        // turns into the default.
        if (StringUtils.isBlank(json)) return null;
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
