package com.drarorel.usercenter.utils;

import android.app.Activity;

/**
 * Watches the user centre's own screens and tells the app when one of them comes back to the
 * foreground after the app was in the background, so the app can put its lock screen in front.
 */
public class ActivityHelper {

    public interface LifecycleInterface {
        void onBackToForeground(Activity activity);
    }

    private static final ActivityHelper INSTANCE = new ActivityHelper();

    private LifecycleInterface lifecycleInterface;
    private int startedCount;
    private boolean wentToBackground;

    public static ActivityHelper getInstance() {
        return INSTANCE;
    }

    public void setLifecycleInterface(LifecycleInterface lifecycleInterface) {
        this.lifecycleInterface = lifecycleInterface;
    }

    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && wentToBackground) {
            wentToBackground = false;
            if (lifecycleInterface != null) {
                lifecycleInterface.onBackToForeground(activity);
            }
        }
    }

    /**
     * The last visible screen stopping without finishing means the app went to the background.
     */
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0 && !activity.isFinishing()) {
            wentToBackground = true;
        }
    }
}
