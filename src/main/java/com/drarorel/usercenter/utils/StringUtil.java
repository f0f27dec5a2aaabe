package com.drarorel.usercenter.utils;

/**
 * String checks used by the response operators and screens.
 */
public class StringUtil {

    public static final String EMPTY_STRING = "";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Blank means null, empty or only whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
