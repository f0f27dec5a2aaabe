/*
 * Hands out view ids: through View.generateViewId on API 17 and up, and otherwise from a shared
 * atomic counter that starts at 1.
 */
package com.seltetro.views;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static int generateID() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            return generateIdBeforeJELLY_BEAN_MR1();
        }
    }

    private static int generateIdBeforeJELLY_BEAN_MR1() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            // Ids wrap from 0x00FFFFFF back to 1, which keeps them below the range aapt uses for
            // resource ids; for example, a stored 0x00FFFFFF is returned and 1 is saved.
            if (newValue > 0x00FFFFFF) newValue = 1;
            // If another thread changed the counter after get, compareAndSet fails and the loop
            // retries with the fresh value.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
