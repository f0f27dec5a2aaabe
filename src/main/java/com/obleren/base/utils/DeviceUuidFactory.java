package com.obleren.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A stable id for this installation: made once, from the device's ANDROID_ID when there is a
 * usable one, else at random, and kept in the app's preferences.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /** The ANDROID_ID some old devices all share. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static volatile String uuid;

    public static String getDeviceUuid(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id == null) {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (androidId != null && androidId.length() > 0 && !BROKEN_ANDROID_ID.equals(androidId)) {
                            id = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
                        } else {
                            id = UUID.randomUUID().toString();
                        }
                        prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
                    }
                    uuid = id;
                }
            }
        }
        return uuid;
    }
}
