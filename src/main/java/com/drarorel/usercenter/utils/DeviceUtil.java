package com.drarorel.usercenter.utils;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtil {

    /**
     * The Android id of this device, or the build fingerprint parts when the id is unavailable.
     */
    public static String getDeviceUniqueInfo(Application application) {
        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return Build.BRAND + Build.MODEL + Build.SERIAL;
    }
}
