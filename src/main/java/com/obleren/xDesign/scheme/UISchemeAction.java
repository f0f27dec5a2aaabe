package com.obleren.xDesign.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obleren.xDesign.XToast;

/**
 * The links of the UI kit itself, host "ui": "/toast?message=..." shows the message.
 */
public class UISchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "ui";
    private static final String URI_PATH_TOAST = "/toast";

    @Override
    public void doAction(Context context, Uri uri) {
        if (URI_PATH_TOAST.equals(uri.getPath())) {
            String message = uri.getQueryParameter("message");
            if (!TextUtils.isEmpty(message)) {
                XToast.makeText(context, message).show();
            }
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
