/*
 * Detects the soft keyboard showing and hiding by watching the height of the window's visible
 * display frame on every global layout pass of the decor view. The first pass stores a baseline
 * height. A later drop of more than 200 px reports a show, a rise of more than 200 px reports a
 * hide, and only then does the baseline move to the new height. setListener keeps no handle to
 * remove the layout listener it adds.
 */
package com.welveza.followup.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardHelper {

    public interface OnSoftKeyboardChangeListener {
        void keyBoardShow();

        void keyBoardHide();
    }


    public static void setListener(final Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        // The baseline lives in a field object because the anonymous listener can capture only
        // effectively final locals, yet must update the height between passes.
        final HeightWrapper wrapper = new HeightWrapper();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        int visibleHeight = r.height();

                        // Zero marks the baseline as unset, so the first layout pass only records
                        // the height and reports nothing.
                        if (wrapper.height == 0) {
                            wrapper.height = visibleHeight;
                        } else {
                            int heightDiff = wrapper.height - visibleHeight;
                            // Baseline 1800, visible 1000: the difference 800 reports a show and
                            // the baseline becomes 1000; back at 1800, the difference -800 reports
                            // a hide. Changes within 200 px report nothing and leave the baseline
                            // as it is.
                            if (heightDiff > 200) {
                                if (listener != null)
                                    listener.keyBoardShow();
                                wrapper.height = visibleHeight;
                            } else if (heightDiff < -200) {
                                if (listener != null)
                                    listener.keyBoardHide();
                                wrapper.height = visibleHeight;
                            }
                        }
                    }
                });
    }

    private static class HeightWrapper {
        int height;

    }


}
