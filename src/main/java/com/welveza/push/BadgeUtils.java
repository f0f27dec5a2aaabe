package com.welveza.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * App icon badge on Huawei launchers.
 */
public class BadgeUtils {
    private static final String TAG = "BadgeUtils";
    private static final Uri HUAWEI_BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    /**
     * Shows count on the app icon; 0 clears it. Launchers without the badge provider ignore it.
     */
    public static void setHWBadgeNum(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", component.getClassName());
        extra.putInt("badgenumber", count);
        try {
            context.getContentResolver().call(HUAWEI_BADGE_URI, "change_badge", null, extra);
        } catch (Exception e) {
            Log.w(TAG, "badge not supported: " + e.getMessage());
        }
    }
}
