package com.welveza.followup.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version name and code of this app, from the package manager.
 */
public class PhoneInfoUtils {
    private static volatile PhoneInfoUtils instance;
    private final Context context;

    private PhoneInfoUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PhoneInfoUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (PhoneInfoUtils.class) {
                if (instance == null) {
                    instance = new PhoneInfoUtils(context);
                }
            }
        }
        return instance;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The version name, e.g. "6.2.0"; "" when unknown. */
    public String getAppVersionNum() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The version code; 0 when unknown. */
    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }
}
