package com.obleren.xDesign.editInputLayout;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Lets a multi-line text box inside a scrolling page scroll its own text: while the finger is on a
 * box whose text can scroll, the page does not take the gesture.
 */
public class EditTextScrollClash implements View.OnTouchListener {

    private final EditText editText;

    public EditTextScrollClash(EditText editText) {
        this.editText = editText;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean canScroll = editText.canScrollVertically(1) || editText.canScrollVertically(-1);
        if (canScroll && v.getParent() != null) {
            boolean release = event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
            v.getParent().requestDisallowInterceptTouchEvent(!release);
        }
        return false;
    }
}
