/*
 * Wraps android.util.Log so each message starts with the calling file and line, like
 * "(Foo.java:42)->->->" followed by CRLF and the text. Every level method is guarded by logFlag, a
 * constant false, so they print nothing; only all() always logs, at debug level. The one-argument
 * i and e overloads use the fixed TAG.
 */
package com.drarorel.dossier.util;

import android.util.Log;

/**
 * 日志工具类
 *
 */
public class LogUtil {

    /**
     *日志开关 发版时false
     */
    private static final boolean logFlag = false;

    /**
     * 项目名称
     */
    private static final String TAG = "medclips_plus";

    /**
     * 加上文件及行号的日志
     */
    public static void all(String tag, String msg) {
        Log.d(tag, getLogString(msg));
    }

    /**
     * 加上文件及行号的日志
     */
    private static String getLogString(String msg) {
        // Index 4 is taken as the caller of the public LogUtil method, which holds only while
        // getLogString is called directly from that method; stacks shorter than 4 frames return
        // the text alone.
        StackTraceElement ste[] = Thread.currentThread().getStackTrace();
        if (ste.length < 4) {
            return msg;
        }
        StackTraceElement stack = ste[4];
        String logString =
                "(" + stack.getFileName() + ":" + stack.getLineNumber() + ")->->->\r\n" + msg;
        return logString;
    }

    /**
     * Each overload with a Throwable hands it to Log so that its stack trace is printed as well.
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (logFlag) {
            Log.i(tag, getLogString(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (logFlag) {
            Log.i(tag, getLogString(msg));
        }
    }

    public static void i(String msg) {
        if (logFlag) {
            Log.i(TAG, getLogString(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (logFlag) {
            Log.d(tag, getLogString(msg), tr);
        }
    }

    public static void d(String tag, String msg) {
        if (logFlag) {
            Log.d(tag, getLogString(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (logFlag) {
            Log.e(tag, getLogString(msg), tr);
        }
    }

    public static void e(String tag, String msg) {
        if (logFlag) {
            Log.e(tag, getLogString(msg));
        }
    }

    public static void e(String msg) {
        if (logFlag) {
            Log.e(TAG, getLogString(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (logFlag) {
            Log.w(tag, getLogString(msg), tr);
        }
    }

    public static void w(String tag, String msg) {
        if (logFlag) {
            Log.w(tag, getLogString(msg));
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (logFlag) {
            Log.v(tag, getLogString(msg), tr);
        }
    }

    public static void v(String tag, String msg) {

        if (logFlag) {
            Log.v(tag, getLogString(msg));
        }
    }
}
