// Stand-in for Qiniu's com.qiniu.android.utils.StringUtils (the served SDK pulls OkHttp 4). Working.
package com.qiniu.android.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
