package com.drarorel.dossier.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.drarorel.dossier.application.XSLApplicationLike;

/**
 * Connectivity checks on the application's active network.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        Context context = XSLApplicationLike.getInstance();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean noNetworkConnection() {
        return !isNetworkConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean is3G() {
        return mobileNetworkGeneration() == 3;
    }

    public static boolean is4G() {
        return mobileNetworkGeneration() == 4;
    }

    /** 2, 3 or 4 for a connected mobile network of that generation; 0 otherwise. */
    private static int mobileNetworkGeneration() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            default:
                return 3;
        }
    }
}
