package com.seltetro.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's content for the soft keyboard: when the visible height shrinks by more
 * than a quarter of the screen the keyboard counts as shown, and the listener hears each change.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View contentView;
    private KeyBoardListener keyBoardListener;
    private boolean showing;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        int screenHeight = contentView.getRootView().getHeight();
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = screenHeight - visible.bottom;
        boolean shown = screenHeight > 0 && keyboardHeight > screenHeight / 4;
        if (shown != showing) {
            showing = shown;
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChange(shown, shown ? keyboardHeight : 0);
            }
        }
    }

    /** Stops watching; call when the activity is destroyed. */
    public void destroy() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        keyBoardListener = null;
    }

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
