/*
 * Fetches a project's password settings from the config service and tells the caller through the
 * callback what to do. It calls success with the password and name when the user must type it,
 * jumpVerify when the password step can be skipped, and fail on an error. The request keeps only
 * the first emission per second, is unwrapped by HttpResponseListOperator and runs with
 * RxUtils.applySchedulers.
 */
package com.seltetro.patient.project.ProjectPasswordUtils;

import android.app.Activity;
import android.text.TextUtils;

import com.drarorel.dossier.db.MySharedPreferences;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.XToast;

import java.util.concurrent.TimeUnit;

/**
 * 获取项目密码的工具类
 */
public class ProjectPasswordUtil {

    public interface ProjectPasswordCallBack {
        void success(String psd, String name);

        void fail();

        void jumpVerify();
    }

    public static void getProjectPsd(final Activity activity, String projectId, final ProjectPasswordCallBack callBack) {

        HttpClient
                .getConfigService()
                .getProjectPsd(projectId)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(projectPsdInfo -> {
                    // A null or empty result means the project has no password, so any password
                    // stored for it is cleared before skipping.
                    if (projectPsdInfo == null || projectPsdInfo.size() <= 0) {
                        if (!TextUtils.isEmpty(MySharedPreferences.getUserProjectPsd(projectId))) {
                            MySharedPreferences.clearProjectPasswordById(projectId);
                        }

                        callBack.jumpVerify();

                    } else {
                        String psd = projectPsdInfo.getString("projectPassword");
                        String name = projectPsdInfo.getString("projectName");
                        // When isEveryTimeInput is true the user is always asked. Otherwise they
                        // are asked only when the stored value differs from the server's: stored
                        // "x" and server "x" skip, but after the server changes to "y" success is
                        // called again.
                        boolean every = projectPsdInfo.getBoolean("isEveryTimeInput");
                        if (every) {
                            callBack.success(psd, name);
                        } else {

                            if (psd.equals(MySharedPreferences.getUserProjectPsd(projectId))) {
                                callBack.jumpVerify();
                            } else {
                                callBack.success(psd, name);
                            }
                        }

                    }

                }, throwable -> {
                    // The error message is shown only when it is non-empty, and fail is called
                    // either way.
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        XToast.makeText(activity, throwable.getMessage());
                    }
                    callBack.fail();
                });
    }

}
