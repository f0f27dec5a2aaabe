// Stand-in for the helper of Tencent's TIW courseware cache (plain): keeps the application context.
package com.tencent.tiw.cache.util;

import android.content.Context;

public class Util {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
