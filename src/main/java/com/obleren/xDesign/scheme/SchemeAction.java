package com.obleren.xDesign.scheme;

import android.content.Context;
import android.net.Uri;

/**
 * Handles the app links of one host, e.g. "patient" for "xsl-medclips://patient/followup?...".
 * Actions are registered with XSLScheme.addScheme.
 */
public interface SchemeAction {

    void doAction(Context context, Uri uri);

    String getHostName();
}
