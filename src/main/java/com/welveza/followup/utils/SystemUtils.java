/*
 * Static helpers for device and process facts: random UUID strings, a check for the "0" system
 * user id, the screen size as "width,height", the SDK level, the packaging channel read through
 * Walle, and whether the current process is the app's main process. isMainProcess gets the process
 * name from /proc/<pid>/cmdline through getProcessName and compares it with the package name.
 */
package com.welveza.followup.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.android.walle.WalleChannelReader;
import com.welveza.followup.application.XSLApplicationLike;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

public class SystemUtils {

    /**
     * 生成UUID
     *
     * @return string UUID
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isSystemUserID(String idString) {
        // Only the exact string "0" matches; a null idString throws NullPointerException.
        if (idString.equals("0"))
            return true;
        else
            return false;
    }

    public static boolean isNotSystemUserID(String idString) {
        return !isSystemUserID(idString);
    }

    /**
     * 获取屏幕尺寸
     */

    public static String getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        String result = "";
        // For example a 1080 by 1920 display gives "1080,1920".
        result = dm.widthPixels + "," + dm.heightPixels;
        return result;
    }

    /**
     * 系统SDK接口
     */
    public static int getCurrentAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getChannelName() {
        String channelName = "";
        try {
            // Keeps the text after the first ':' of the channel string; a value without ':', or
            // any other exception here, leaves the empty string.
            channelName = WalleChannelReader.getChannel(XSLApplicationLike.getInstance()).split(":")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;

    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(android.os.Process.myPid());

        // If the name cannot be read, the process is treated as the main one.
        if (TextUtils.isEmpty(processName)) {
            return true;
        }

        return context.getApplicationContext().getPackageName().equals(processName);
    }

    private static String getProcessName(int pid) {
        String processName = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim also strips the NUL characters that end cmdline entries, so the name can
                // equal the package name.
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
            // Returning from finally yields null after any Throwable, and the caller never sees
            // the exception.
            return processName;
        }
    }
}
