/*
 * Turns any object into text for debug output, expanding arrays through ArrayUtil.
 */
package com.selvelix.jingyingquanzi.utils;

/**
 * 调试输出用
 */
public class SystemUtil {

    /**
     * 对象转字符串，数组逐个元素展开
     */
    public static String objectToString(Object object) {
        if (object == null) {
            return "null";
        }
        if (ArrayUtil.isArray(object)) {
            // The string is the second element of the pair that ArrayUtil returns.
            return (String) ArrayUtil.arrayToString(object).second;
        }
        return object.toString();
    }
}
