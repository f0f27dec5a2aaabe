package com.obleren.mqtt;

import android.util.Log;

/**
 * Log switch of the MQTT library.
 */
public class MqttLog {
    private static final String TAG = "XSLMQTT";
    private static boolean isLog = false;

    public static void setIsLog(boolean log) {
        isLog = log;
    }

    public static void d(String msg) {
        if (isLog) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg, Throwable t) {
        if (isLog) {
            Log.e(TAG, msg, t);
        }
    }
}
