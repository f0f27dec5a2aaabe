/*
 * Fetches a project's entry configuration through BFFProjectTool and reports it through
 * ProjectEntryConfigCallBack, with throttleFirst dropping any further emission that arrives within
 * one second of the first.
 */
package com.seltetro.patient.project.faceDetect.util;

import android.app.Activity;
import android.text.TextUtils;

import com.welveza.bff.BFFProjectTool;
import com.welveza.bff.module.project.config.ProjectEntryConfig;
import com.obleren.xDesign.XToast;

import java.util.concurrent.TimeUnit;

public class ProjectEntryConfigtUtil {
    public static void getEntryConfig(Activity activity, String projectId, final ProjectEntryConfigCallBack callBack) {
        BFFProjectTool.getEntryConfig(activity, projectId).throttleFirst(1L, TimeUnit.SECONDS).subscribe(projectEntryConfig -> {
            callBack.success(projectEntryConfig);
        }, throwable -> {
            // An empty or null message skips the toast, but fail() still runs so the caller learns
            // of the error.
            if (!TextUtils.isEmpty(throwable.getMessage()))
                XToast.makeText(activity, throwable.getMessage()).show();
            callBack.fail();

        });
    }

    public interface ProjectEntryConfigCallBack {
        void success(ProjectEntryConfig projectEntryConfig);

        void fail();
    }
}
