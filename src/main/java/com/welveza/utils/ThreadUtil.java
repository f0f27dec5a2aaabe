/*
 * isWorkThread is true off the main thread, including threads without a Looper, where myLooper
 * returns null.
 */
package com.welveza.utils;

import android.os.Looper;

public class ThreadUtil {

    public static boolean isWorkThread() {
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
