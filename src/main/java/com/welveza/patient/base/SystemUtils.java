/*
 * Small device helpers: a random UUID string, the running API level and the install channel name.
 */
package com.welveza.patient.base;

import android.content.Context;
import android.os.Build;

import com.meituan.android.walle.WalleChannelReader;

import java.util.UUID;

public class SystemUtils {


    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    public static int getCurrentAPIVersion() {
        return Build.VERSION.SDK_INT;
    }


    public static String getChannelName(Context context) {
        String channel = "";
        try {
            // Keeps the second colon-separated part. With no colon, or a failed read, the
            // exception is caught and the empty initial value is returned.
            channel = WalleChannelReader.getChannel(context).split(":")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;

    }
}
