/*
 * Holds one process-wide flag, false at class load, read and written through static accessors with
 * no locking.
 */
package com.welveza.followup.utils;

public class SecurityUtil {

    private static boolean startNewActivity = false;

    public static boolean isStartNewActivity() {
        return startNewActivity;
    }

    public static void setStartNewActivity(boolean startNewActivity) {
        SecurityUtil.startNewActivity = startNewActivity;
    }

}
