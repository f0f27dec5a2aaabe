package io.pelvano.gopro.util;

import android.content.Context;

/**
 * Whether the device is online, under the name the recorder screens call; the discussion
 * module's check.
 */
public class NetworkUtil extends com.welveza.discussioncircle.util.NetworkUtil {

    public static boolean isNetworkOnline(Context context) {
        return isNetworkConnected(context);
    }
}
