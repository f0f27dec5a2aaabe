package com.obleren.base.utils;

import android.content.Context;
import android.os.Build;

import com.drarorel.usercenter.UserSystem;

import java.util.UUID;

/**
 * The values of the X-User-Token, X-Security-Id, X-User-Agent and X-Trace-Id headers that go with
 * every call to the services: the signed-in user of the user centre, this installation, this app.
 */
public class UserCenterUtil {

    public static String getUserToken(Context context) {
        String token = UserSystem.getUserToken(context.getApplicationContext());
        return token == null ? "" : token;
    }

    public static int getUserId(Context context) {
        return (int) UserSystem.getUserId(context.getApplicationContext());
    }

    /**
     * The id of this installation; servers also use it to tell the user's devices apart.
     */
    public static String getSecurityId(Context context) {
        return DeviceUuidFactory.getDeviceUuid(context);
    }

    /**
     * App, version and device, e.g. "com.example.app/1.2.0 (Android 14; Pixel 7)".
     */
    public static String getUserAgent(Context context) {
        return PackageUtil.getAppName(context) + "/" + PackageUtil.getAppVersion(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * A new id for each request, so that its traces can be found on the servers.
     */
    public static String getTraceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
