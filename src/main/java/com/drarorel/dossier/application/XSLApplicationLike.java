/*
 * Application subclass that keeps a static reference to itself, set in onCreate; getInstance
 * returns null before then. Every process initializes TPNS push, and two auxiliary processes also
 * load the property config. Only the main process registers the lifecycle callback and runs
 * ApplicationInitHelper.
 */
package com.drarorel.dossier.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.welveza.push.XSLPushManager;
import com.obleren.base.utils.PropertyUtils;

/**
 * app like application
 *
 */
public class XSLApplicationLike extends Application {
    private static Application application;

    public static Application getInstance() {
        return application;
    }

    /**
     * Returns null when the package cannot be found, or as a NullPointerException risk before
     * onCreate has set the static field.
     */
    public static PackageInfo appVersionInfo() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        XSLPushManager.initTPNS(this);
        if (SystemUtils.isSeaWaterProcess(this) || SystemUtils.isUnimpProcess(this)) {
            PropertyUtils.initProperties(MedclipsPropertyUtil.getInstance().getProperties());
        }

        if (!SystemUtils.isMainProcess(this)) {
            return;
        }

        Log.d("SocketClusterEngine", "onCreate: ");
        registerActivityLifecycleCallback(new ApplicationLifecycleCallback());
        new ApplicationInitHelper(this).init();
    }

    public void registerActivityLifecycleCallback(ActivityLifecycleCallbacks callback) {
        registerActivityLifecycleCallbacks(callback);
    }
}
