package com.welveza.utils;

import com.drarorel.dossier.BuildConfig;

/**
 * Version of this build, as sent with the upgrade check.
 */
public class PackageUtil {

    public static int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }
}
