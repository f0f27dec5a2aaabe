/*
 * Keeps one process-wide list of activities, reached through the eagerly created singleton, plus a
 * weak reference to a current activity. Callers add entries with push and remove them with pop.
 * The finish and class-name lookup methods walk that list in insertion order, while the current
 * activity is tracked separately and can be garbage collected.
 */
package com.drarorel.dossier.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class XslActivityManager {

    // 对Activity 管理控制栈
    private static XslActivityManager sInstance = new XslActivityManager();

    /**
     * Holds strong references, so each activity stays reachable until pop removes it.
     */
    private LinkedList<Activity> activityStack;

    private WeakReference<Activity> sCurrentActivityWeakRef;

    private XslActivityManager() {
        activityStack = new LinkedList<>();
    }

    public static XslActivityManager getInstance() {
        return sInstance;
    }

    // push 一个activity到控制栈
    public void push(Activity activity) {
        // Duplicates are not checked: pushing the same activity twice keeps two entries, and pop
        // removes only the first.
        this.activityStack.add(activity);
    }

    // pop一个activity出控制栈
    public void pop(Activity activity) {
        this.activityStack.remove(activity);
    }

    // 返回栈内activity数量
    public int getStackCount() {
        return activityStack != null ? activityStack.size() : 0;
    }

    // 结束所有的activity
    public void finishActivityAll() {
        if ((activityStack != null) && (activityStack.size() > 0)) {
            // Finishing does not remove entries; the list shrinks only through pop.
            for (Activity acti : activityStack) {
                acti.finish();
            }
        }
    }

    // 结束指定的activity
    public void finishActivity(String allNameClass) {
        // Matches on getClass().getName(), the fully qualified name, and finishes every instance
        // of that class.
        for (Activity eachActivity : activityStack) {
            String fullNameClazz = eachActivity.getClass().getName();
            if (allNameClass.equals(fullNameClazz)) {
                eachActivity.finish();
            }
        }
    }

    public boolean hasActivity(String allNameClass) {
        for (Activity eachActivity : activityStack) {
            String fullNameClazz = eachActivity.getClass().getName();
            if (allNameClass.equals(fullNameClazz)) {
                return true;
            }
        }
        return false;
    }

    public Activity getCurrentActivity() {
        return sCurrentActivityWeakRef != null ? sCurrentActivityWeakRef.get() : null;
    }

    public void setCurrentActivity(Activity activity) {
        // The weak reference lets a stored activity be garbage collected, after which
        // getCurrentActivity returns null.
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }

}
