/*
 * Tells worker threads from the main thread by comparing the calling thread's Looper with the main
 * Looper.
 */
package com.welveza.followup.utils;

import android.os.Looper;

/**
 * 线程的工具类
 */
public class ThreadUtil {
    /**
     * 如果是工作线程返回值就是true，如果非工作线程 返回值就是false
     *
     * @return true/false
     */
    public static boolean isWorkThread() {
        // A thread without a Looper gets null here, so it counts as a worker thread.
        if (Looper.myLooper() != Looper.getMainLooper())
            return true;
        else
            return false;
    }
}
