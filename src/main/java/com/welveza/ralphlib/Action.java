package com.welveza.ralphlib;

import android.app.Activity;

/**
 * A task type the app can carry out when the back end hands it a task of that type
 * (TaskMan.putAction).
 */
public interface Action {

    /**
     * @param activity the activity the task round was started from
     * @param params   the task's parameters as the back end sent them (JSON), may be null
     */
    void execute(Activity activity, String params);
}
