/*
 * Blank-string test used by JSONUtils, JYUserInfo and Utils.
 */
package com.selvelix.jingyingquanzi.utils;

public class StringUtils {

    /**
     * null或只含空白字符
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
