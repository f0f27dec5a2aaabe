/*
 * Static helpers that show toasts on the application context and do nothing when
 * ThreadUtil.isWorkThread() reports a worker thread. Plain text goes either to XToast or to one
 * shared Toast, which updateToast() builds from a custom layout on first use and afterwards only
 * refills with the new message. The int overloads first resolve a string resource, and
 * showResult() picks a success or failure message from a flag.
 */
package com.welveza.followup.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.utils.ThreadUtil;
import com.obleren.xDesign.XToast;

/**
 * Do not post Toast messages in the non-UI thread.
 */
public class ToastWrapper {
    /**
     * Built lazily by updateToast() and reused by originShowText and the gravity-aware showText
     * calls, so a gravity or duration set by one call stays for the next call that reuses it.
     */
    private static Toast toast;

    public static void originShowText(CharSequence orginText) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        updateToast(orginText);
        toast.show();
    }

    public static void originShowText(int orginTextId) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        updateToast(XSLApplicationLike.getInstance().getString(orginTextId));
        toast.show();
    }

    public static void showText(CharSequence orginText) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        // Each call builds a fresh XToast rather than reusing the shared toast; toString() makes a
        // null text throw.
        XToast.makeText(XSLApplicationLike.getInstance(), orginText.toString()).show();
    }

    public static void showText(int orginTextId) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        showText(XSLApplicationLike.getInstance().getString(orginTextId));
    }

    public static void warn(CharSequence orginText) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        // warn, success and faile pass the text to XToast factory methods for their message kind.
        XToast.makeWarn(XSLApplicationLike.getInstance(), orginText.toString());
    }

    public static void warn(int orginTextId) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        warn(XSLApplicationLike.getInstance().getString(orginTextId));
    }

    public static void success(CharSequence orginText) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        XToast.makeSuccess(XSLApplicationLike.getInstance(), orginText.toString());
    }

    public static void success(int orginTextId) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        success(XSLApplicationLike.getInstance().getString(orginTextId));
    }

    public static void faile(CharSequence orginText) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        XToast.makeFailure(XSLApplicationLike.getInstance(), orginText.toString());
    }

    public static void faile(int orginTextId) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        faile(XSLApplicationLike.getInstance().getString(orginTextId));
    }

    public static void showText(CharSequence orginText, int gravity) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        updateToast(orginText);
        // The gravity stays on the shared toast, so later originShowText calls appear at the same
        // position.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showText(CharSequence orginText, int duration, int gravity) {
        // 排除在工作线程使用
        if (ThreadUtil.isWorkThread()) {
            return;
        }
        updateToast(orginText);
        toast.setGravity(gravity, 0, 0);
        // The duration persists on the shared toast as well; it starts as Toast.LENGTH_SHORT.
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 更新Toast的内容
     *
     * @param orginText
     */
    private static void updateToast(CharSequence orginText) {
        // Only the first call builds the toast from toast_default_layout; every call writes its
        // text into the layout's message view.
        if (toast == null) {
            toast = new Toast(XSLApplicationLike.getInstance());
            LayoutInflater inflater = (LayoutInflater) XSLApplicationLike.getInstance().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.toast_default_layout, null);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        TextView msgView = (TextView) toast.getView().findViewById(R.id.message);
        msgView.setText(orginText);
    }

    /**
     * success is unboxed, so a null flag throws NullPointerException; true shows the first string
     * resource as a success toast, false the second as a failure toast.
     */
    public static void showResult(Boolean success, int success_string_id, int fail_string_id) {
        if (success) {
            success(success_string_id);
        } else {
            faile(fail_string_id);
        }
    }
}
