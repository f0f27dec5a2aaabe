package com.drarorel.dossier.medicalrecord.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Keyboard helpers for screens that take touches.
 */
public class DisplayUtils {

    /**
     * On a touch-down outside every one of the given views, hides the soft keyboard of the
     * activity's focused view.
     */
    public static void hideInputWhenTouchOtherView(Activity activity, MotionEvent event, List<View> viewsExcepted) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        if (viewsExcepted != null) {
            for (View view : viewsExcepted) {
                if (view != null && isTouchInView(view, event)) {
                    return;
                }
            }
        }
        View focused = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused != null && manager != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    private static boolean isTouchInView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
