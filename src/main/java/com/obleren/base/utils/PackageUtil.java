package com.obleren.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Identity of the installed app.
 */
public class PackageUtil {

    /**
     * The app's name towards servers, message topics and its own implicit intent actions
     * (name + ".app.webview" and the like): its package name.
     */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    /**
     * The installed version name, or "" when the package manager does not know it.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
