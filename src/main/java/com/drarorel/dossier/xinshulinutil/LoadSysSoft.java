package com.drarorel.dossier.xinshulinutil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands work to the system's own apps: the follow-up module's dialer, plus the app market.
 */
public class LoadSysSoft extends com.welveza.followup.utils.LoadSysSoft {

    /** Opens the market page of the package; nothing happens when no market app is installed. */
    public void OpenMarketApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no market app
        }
    }
}
