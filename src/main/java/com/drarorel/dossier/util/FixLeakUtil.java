/*
 * Uses reflection to clear InputMethodManager's references to a finished screen's views. It checks
 * the fields mCurRootView, mServedView and mNextServedView in that order and nulls each one that
 * holds a view of the given context.
 */
package com.drarorel.dossier.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class FixLeakUtil {

    private static final String TAG = "FixLeakUtil";
    /**
     * 通过反射的手段，清除InputMethodManager对View的引用
     * 也可以在onDestroy回调中，调用 inputManager.HideSoftInputFromWindow
     *
     * @param context 当前Activity
     */
    public static void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                // getDeclaredField looks only at the runtime class itself. A missing field throws,
                // the catch prints it, and the loop moves on to the next name.
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    // Views are matched by context identity, so pass the Activity itself. The
                    // first field holding another context's view stops the loop and leaves the
                    // later fields untouched.
                    if (v_get.getContext() == context) {
                        f.set(imm, null);
                    } else {
                        LogUtil.d(TAG, "fixInputMethodManagerLeak break, context is not suitable, "
                                + "get_context=" + v_get.getContext() + " dest_context=" + context);
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }
}
