package com.obleren.xDesign;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The app's short messages. makeText gives a toast to show; makeSuccess, makeWarn and makeFailure
 * show theirs at once, in the middle of the screen.
 */
public class XToast {

    private final Toast toast;

    private XToast(Toast toast) {
        this.toast = toast;
    }

    public static XToast makeText(Context context, String text) {
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static XToast makeText(Context context, String text, int duration) {
        return new XToast(Toast.makeText(context.getApplicationContext(), text, duration));
    }

    public static void makeSuccess(Context context, String text) {
        showCentered(context, text);
    }

    public static void makeWarn(Context context, String text) {
        showCentered(context, text);
    }

    public static void makeFailure(Context context, String text) {
        showCentered(context, text);
    }

    private static void showCentered(Context context, String text) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void show() {
        toast.show();
    }
}
