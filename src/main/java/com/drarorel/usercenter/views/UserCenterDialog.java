package com.drarorel.usercenter.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.drarorel.usercenter.UserSystem;

/**
 * The user centre's alert dialogs.
 */
public class UserCenterDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public void showCommonDialog(Context context, String title, String message, String cancelText, String confirmText) {
        showCommonDialog(context, title, message, cancelText, confirmText, null);
    }

    /**
     * An empty cancel text leaves the dialog with the confirm button only.
     */
    public void showCommonDialog(Context context, String title, String message, String cancelText, String confirmText,
                                 final OnConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                });
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, null);
        }
        builder.show();
    }

    public void showLoginDialog(Activity activity) {
        showLoginDialog(activity, "请先登录");
    }

    public void showLoginDialog(final Activity activity, String message) {
        showCommonDialog(activity, "提示", message, "取消", "登录", () -> UserSystem.goToLoginActivity(activity));
    }
}
