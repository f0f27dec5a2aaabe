/*
 * Static Android view helpers: giving a view focus, showing, hiding and querying the soft keyboard
 * through InputMethodManager, switching the current activity's system bars between hidden and
 * visible, and reading the status bar height.
 */
package com.welveza.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.drarorel.dossier.util.XslActivityManager;
import com.obleren.base.google.common.base.Preconditions;

public class ViewUtil {

    public static void requesFocus(View view) {
        // A null view fails here with a NullPointerException. Without focusable-in-touch-mode,
        // requestFocus does nothing while the device is in touch mode.
        Preconditions.checkNotNull(view);

        //请求获得焦点
        view.setFocusable(true);
        //设置view获取焦点模式
        view.setFocusableInTouchMode(true);//这是比较核心的
        //请求获得焦点
        view.requestFocus();

    }

    public static void closeKeyboard(Context context, View view) {

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public static void showKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
        // shown can hide it.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isShowKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // InputMethodManager.isActive(view) reports whether this view is the input method's
        // current target, and that is the value returned.
        return inputMethodManager.isActive(view);
    }

    public static void isHiddenBar(boolean isHiddenBar) {
        if (isHiddenBar) {
            // API levels 12 to 18 get fullscreen plus hidden navigation without immersive mode;
            // level 11 and below fall through both branches and nothing changes.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                XslActivityManager.getInstance().getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Flags are cleared first, so that only immersive-sticky, fullscreen and hidden
                // navigation remain set.
                View decorView = XslActivityManager.getInstance().getCurrentActivity().getWindow().getDecorView();
                //清除之前的标志
                decorView.setSystemUiVisibility(0);
                //隐藏StatusBar和NavigationBar
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

        } else {

           // Showing the bars clears every flag, then sets only the light status bar flag.
           XslActivityManager.getInstance().getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(0);
           XslActivityManager.getInstance().getCurrentActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static int getStatusBar(Context context) {
        int statusHeight = -1;
        try {
            // Reads the id of the internal dimension status_bar_height by reflection and converts
            // it to pixels; any failure leaves the result at -1.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
}
