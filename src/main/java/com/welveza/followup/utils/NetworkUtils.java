package com.welveza.followup.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welveza.followup.application.XSLApplicationLike;

/**
 * Connectivity checks against the application's ConnectivityManager.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected() {
        Context context = XSLApplicationLike.getInstance();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean noNetworkConnection() {
        return !isNetworkConnected();
    }
}
