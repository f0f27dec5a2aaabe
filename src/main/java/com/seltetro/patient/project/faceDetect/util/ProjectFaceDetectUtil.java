/*
 * Turns two one-shot project requests, the face-verification config and the face-verification
 * prepare info, into plain success and fail callbacks. In both, an error with a non-empty message
 * is toasted on the given activity before fail is called. throttleFirst keeps only the first
 * emission in any one-second window.
 */
package com.seltetro.patient.project.faceDetect.util;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.project.faceDetect.model.FaceVerPrepareInfo;
import com.welveza.bff.BFFProjectTool;
import com.welveza.bff.module.project.config.ProjectFaceConfig;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.XToast;

import java.util.concurrent.TimeUnit;

public class ProjectFaceDetectUtil {
    public static String FORM_PROJECT = "projectPage";
    public static String FORM_PATIENT_DETAIL = "patientDetailPage";

    public interface ProjectFaceDetect {
        void success(ProjectFaceConfig response);

        void fail();
    }

    public static void getFaceConfig(Activity activity, String projectId, ProjectFaceDetect projectFaceDetect) {
        // No scheduler is applied here, so the callback runs on whatever thread getFaceVerConfig
        // emits on.
        BFFProjectTool.getFaceVerConfig(activity, projectId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(projectFaceVerMode -> {
                    projectFaceDetect.success(projectFaceVerMode);
                }, throwable -> {
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        XToast.makeText(activity, throwable.getMessage()).show();
                    }
                    projectFaceDetect.fail();
                });
    }


    public interface ProjectFaceVerPreInfoCallBack {
        void success(FaceVerPrepareInfo faceVerPrepareInfo);

        void fail();
    }

    public static void getFaceVerPreInfo(Activity activity, String projectId, ProjectFaceVerPreInfoCallBack projectFaceVerPreInfoCallBack) {
        JSONObject jsonObject = new JSONObject();
        // The request body is a JSON object that carries only projectId.
        jsonObject.put("projectId", projectId);
        HttpClient.getUasService()
                .getFaceVerPrepareInfo(jsonObject)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers())
                .subscribe(faceVerPrepareInfo -> {
                    // TCFaceDetectServerUtils.getFaceDetectInfo uses this callback to open the
                    // face SDK with the returned info.
                    projectFaceVerPreInfoCallBack.success(faceVerPrepareInfo);
                }, throwable -> {
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        XToast.makeText(activity, throwable.getMessage()).show();
                    }
                    projectFaceVerPreInfoCallBack.fail();
                });
    }
}
