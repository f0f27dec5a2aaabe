package com.obleren.base.utils;

/**
 * Null-safe string tests. Blank means null, empty or only whitespace; empty means null or "".
 */
public class StringUtil {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
