package com.obleren.xDesign.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard.
 */
public class KeyBoardUtils {

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showKeyBoard(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager manager = manager(view.getContext());
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Opens the keyboard for whatever has the focus on the screen.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager manager = manager(activity);
        if (manager != null) {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static void hideKeyBoard(View view) {
        closeKeyboard(view.getContext(), view);
    }

    public static void closeKeyboard(Context context, View view) {
        InputMethodManager manager = manager(context);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Whether the keyboard covers part of the screen: the visible part of the view's window is
     * then more than a quarter shorter than the window.
     */
    public static boolean isShowKeyboard(Context context, View view) {
        View root = view.getRootView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.height() > height / 4;
    }

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
