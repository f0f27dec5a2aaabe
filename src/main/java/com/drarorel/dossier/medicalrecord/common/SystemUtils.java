/*
 * Static helpers for device and app facts: user-id checks, screen size, API level, the channel
 * name written by Walle, and which process the code is running in. The three process checks share
 * getProcessName, which reads /proc/<pid>/cmdline for the current pid. Each of them returns true
 * when that read gives null or an empty name.
 */
package com.drarorel.dossier.medicalrecord.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.IOUtils;
import com.meituan.android.walle.WalleChannelReader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

/**
 * 系统工具方法
 *
 */
public class SystemUtils
{

    public static String generateUUID()
    {
        return UUID.randomUUID().toString();
    }

    public static boolean isSystemUserID(String id)
    {
        // The id must not be null, and only the exact string "0" matches, so "00" or " 0" do not.
        return id.equals("0");
    }
    
    public static boolean isNotSystemUserID(String id)
    {
        return !isSystemUserID(id);
    }

    /**
     * 获取提供屏幕像素个数
     */
    public static String getDisplayMetrics(Context context)
    {
        // The context is cast to Activity below, so an application or service context throws
        // ClassCastException.
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(metric);
        // For example, a 1080 by 2340 pixel display gives "1080,2340".
        String windowsInfo = metric.widthPixels + "," + metric.heightPixels;
        return windowsInfo;
    }

    /**
     * 获取当前系统API versionCode
     * 
     */
    public static int getCurrentAPIVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取walle写入的channel name
     *
     * @return String
     */
    public static String getChannelName() {
        String channelName;
        try {
            String channelString = WalleChannelReader.getChannel(XSLApplicationLike.getInstance());
            // Keeps the part after the first colon, so "abc:store" gives "store"; a null channel
            // or one with no colon throws, and the catch turns that into an empty string.
            channelName = channelString.split(":")[1];
        } catch (Exception e) {
            e.printStackTrace();
            channelName = "";
        }
        return channelName;
    }

    public static boolean isMainProcess(Context context) {
        String currentProcessName = getProcessName(android.os.Process.myPid());
        // An unreadable process name counts as a match here and in the two checks below.
        if(TextUtils.isEmpty(currentProcessName)){
            return true;
        }
        // The default process is named after the package, while processes declared with
        // android:process carry a suffix such as "pkg:name", so they fail this test.
        return context.getApplicationContext().getPackageName().equals(currentProcessName);
    }

    public static boolean isSeaWaterProcess(Context context){
        String currentProcessName = getProcessName(android.os.Process.myPid());
        if(TextUtils.isEmpty(currentProcessName)){
            return true;
        }
        // Unlike the contains check below, this only matches at the end of the name.
        return currentProcessName.endsWith("seawater");
    }

    public static boolean isUnimpProcess(Context context) {
        String currentProcessName = getProcessName(android.os.Process.myPid());
        if(TextUtils.isEmpty(currentProcessName)){
            return true;
        }
        return currentProcessName.contains("unimp");
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the arguments separated by NUL characters; trim() strips trailing NULs
            // along with spaces because they are below U+0020.
            reader = new BufferedReader(new FileReader("/proc/" + pid
                    + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            IOUtils.closeQuietly(reader);
        }
        // Reached only after the read threw.
        return null;
    }
}
