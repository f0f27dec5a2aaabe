/*
 * Keeps a single, eagerly created instance that remembers one Activity through a weak reference,
 * so the stored Activity can still be garbage-collected; getCurrentActivity returns null when
 * nothing was set or it was collected.
 */
package com.welveza.followup.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class XslActivityManager {

    private static XslActivityManager sInstance = new XslActivityManager();
    private WeakReference<Activity> sCurrentActivityWeakRef;

    private XslActivityManager(){

    }

    public static XslActivityManager getInstance(){
        return sInstance;
    }

    public Activity getCurrentActivity(){
        Activity currentActivity = null;
        if(sCurrentActivityWeakRef != null){
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    /**
     * Each call replaces the previous reference, and passing null makes later reads return null.
     */
    public void setCurrentActivity(Activity activity){
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }
}
