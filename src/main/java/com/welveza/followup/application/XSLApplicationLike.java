/*
 * Holds one process-wide static Application so code without a Context can reach it. init must run
 * before getInstance or appVersionInfo, since both read the stored reference.
 */
package com.welveza.followup.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class XSLApplicationLike {
    private static Application application;

    public static void init(Application application){
        XSLApplicationLike.application = application;
    }

    public static Application getInstance() {
        if (application == null){
            synchronized (XSLApplicationLike.class) {
                if (application == null) {
                    new XSLApplicationLike();
                }
            }
        }
        return application;
    }

    public static PackageInfo appVersionInfo() {
        try {
            // The app's own package name is looked up, so NameNotFoundException, and the null
            // return, should only follow if the package manager cannot find that package.
            return application.getPackageManager().getPackageInfo(
                    application.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
