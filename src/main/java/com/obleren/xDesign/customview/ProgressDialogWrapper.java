package com.obleren.xDesign.customview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obleren.xDesign.loading.XLoading;

/**
 * One shared waiting indicator for the whole app: showing it again replaces the one shown before,
 * and dismissLoading hides whichever is shown.
 */
public class ProgressDialogWrapper {

    private static XLoading loading;

    public static void showLoading(Context context) {
        showLoading(context, null);
    }

    public static void showLoading(Context context, String message) {
        dismissLoading();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        loading = XLoading.create(context).setLabel(message).setCancellable(false).show();
    }

    /**
     * The title is shown above the message when there is one.
     */
    public static void showDialog(Context context, String title, String message) {
        showLoading(context, TextUtils.isEmpty(title) ? message : title + "\n" + message);
    }

    public static void dismissLoading() {
        if (loading != null) {
            try {
                loading.dismiss();
            } catch (IllegalArgumentException e) {
                // the window of a closed screen is already gone
            }
            loading = null;
        }
    }

    public static void cancel() {
        dismissLoading();
    }
}
