/*
 * Null and blank checks for strings.
 */
package com.torrito.zyybd.util;

/**
 * 字符串判断工具
 */
public class StringUtils {

    /**
     * null、空串或只有空白字符
     */
    public static boolean isBlank(String str) {
        // trim strips characters up to the space character, so " \t" counts as blank while
        // isNotEmpty(" \t") is true.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 非null且长度大于0
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * 任意一个为空白即返回true
     */
    public static boolean hasBlank(String... strs) {
        // A null array counts as blank; an empty array returns false.
        if (strs == null) {
            return true;
        }
        for (String str : strs) {
            if (isBlank(str)) {
                return true;
            }
        }
        return false;
    }
}
