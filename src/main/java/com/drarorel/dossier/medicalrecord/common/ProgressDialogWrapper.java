package com.drarorel.dossier.medicalrecord.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * One shared, non-cancelable progress dialog for the whole app. A new show replaces the one that
 * is up; dismissLoading and cancel take it down.
 */
public class ProgressDialogWrapper {
    private static ProgressDialog dialog;

    public static void showLoading(Context context) {
        showLoading(context, null);
    }

    public static void showLoading(Context context, String message) {
        showDialog(context, null, message);
    }

    public static synchronized void showDialog(Context context, String title, String message) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismissLoading();
        dialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        try {
            dialog.show();
        } catch (RuntimeException e) {
            dialog = null;
        }
    }

    public static synchronized void dismissLoading() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (RuntimeException ignored) {
                // the window of a destroyed activity is already gone
            }
            dialog = null;
        }
    }

    public static synchronized void cancel() {
        if (dialog != null) {
            try {
                dialog.cancel();
            } catch (RuntimeException ignored) {
                // the window of a destroyed activity is already gone
            }
            dialog = null;
        }
    }
}
