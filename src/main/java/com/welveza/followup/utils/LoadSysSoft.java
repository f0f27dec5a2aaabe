package com.welveza.followup.utils;

import android.content.Intent;
import android.net.Uri;

import com.welveza.followup.application.XSLApplicationLike;

/**
 * Hands work to the system's own apps.
 */
public class LoadSysSoft {

    /** Opens the dialer with the number filled in. */
    public static void callPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XSLApplicationLike.getInstance().startActivity(intent);
    }
}
