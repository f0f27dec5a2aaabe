/*
 * Shows short messages in one of two ways: through a single reused Toast with a custom layout
 * (originShowText and the gravity overloads of showText), or through XToast (the other showText
 * overloads, warn, success and faile). Every public method returns at once when ThreadUtil reports
 * a worker thread, so a call from a background thread shows nothing. updateToast creates the
 * shared toast on first use and then only changes its text. Gravity or duration set by one call
 * stay on that toast for every later call that uses it. The resource-id overloads fetch the string
 * through the application instance and then delegate.
 */
package com.drarorel.dossier.medicalrecord.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.welveza.utils.ThreadUtil;
import com.obleren.xDesign.XToast;

public class ToastWrapper {

    /**
     * Null until the first updateToast call and kept for the life of the process; every caller of
     * updateToast reuses this one instance.
     */
    private static Toast toast;

    /**
     * 显示一个文字气泡（原来调用系统）
     * @param message
     */
    public static void originShowText(CharSequence message) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        // updateToast must run first because it creates the toast when the field is still null.
        updateToast(message);
        toast.show();
    }

    /**
     * 显示一个文字气泡（原来调用系统）
     * @param res
     */
    public static void originShowText(int res) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        String message = XSLApplicationLike.getInstance().getString(res);
        updateToast(message);
        toast.show();
    }

    /**
     * 显示一个文字气泡toast
     * @param message
     */
    public static void showText(CharSequence message) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        // Does not touch the shared toast; each call shows a freshly made XToast.
        XToast.makeText(XSLApplicationLike.getInstance(), message.toString()).show();
    }

    public static void showText(int id) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        String message = XSLApplicationLike.getInstance().getString(id);
        showText(message);
    }

    public static void warn(CharSequence message) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        XToast.makeWarn(XSLApplicationLike.getInstance(), message.toString());
    }

    public static void warn(int id) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        String message = XSLApplicationLike.getInstance().getString(id);
        warn(message);
    }

    public static void success(CharSequence message) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        XToast.makeSuccess(XSLApplicationLike.getInstance(), message.toString());
    }

    public static void success(int id) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        String message = XSLApplicationLike.getInstance().getString(id);
        success(message);
    }


    public static void faile(CharSequence message) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        XToast.makeFailure(XSLApplicationLike.getInstance(), message.toString());
    }

    public static void faile(int id) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        String message = XSLApplicationLike.getInstance().getString(id);
        faile(message);
    }

    public static void showText(CharSequence message, int gravity) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        updateToast(message);
        // Zero offsets place the toast right at the gravity edge; this gravity also stays for a
        // later originShowText call.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showText(CharSequence message, int length, int gravity) {
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        updateToast(message);
        toast.setGravity(gravity, 0, 0);
        // A duration set here persists, so a later originShowText shows for this length instead of
        // the LENGTH_SHORT set at creation.
        toast.setDuration(length);
        toast.show();
    }

    private static void updateToast(CharSequence message) {
        // The layout is inflated once with no parent; later calls only reset the text of its
        // R.id.message view.
        if (toast == null) {
            toast = new Toast(XSLApplicationLike.getInstance());
            LayoutInflater inflater = (LayoutInflater) XSLApplicationLike.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastLayout = inflater.inflate(R.layout.toast_default_layout, null);
            toast.setView(toastLayout);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        ((TextView) (toast.getView().findViewById(R.id.message))).setText(message);
    }

    public static void showResult(Boolean IsSuccess, int successStr, int failStr) {
        // IsSuccess is unboxed here, so null throws; for example showResult(true, a, b) shows
        // resource a through success.
        if (IsSuccess) {
            success(successStr);
        } else {
            faile(failStr);
        }
    }
}
