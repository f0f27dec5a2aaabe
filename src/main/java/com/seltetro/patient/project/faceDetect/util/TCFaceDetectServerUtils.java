/*
 * Runs one cloud face verification from start to finish. openCloudFaceService fetches prepare info
 * for the project and records a start event. openService then packs that info into the SDK input
 * bundle and calls initSdk, and starts the verify flow only once the login listener succeeds. The
 * finished result becomes onSuccess or onFailed on FaceDetectCallback, and an end event records
 * the outcome with the error code, description and reason. The SDK is released after every
 * finished result and after a login failure, so each run starts again from initSdk.
 */
package com.seltetro.patient.project.faceDetect.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.seltetro.patient.project.faceDetect.model.FaceVerPrepareInfo;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.xDesign.XToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：人脸识别工具类
 */
public class TCFaceDetectServerUtils {
    static String TAG = "TCFaceDetectServerUtils";

    /**
     * 来源页面
     */
    public static final String SOURCE_PAGE_FACE = "人脸识别页面";
    public static final String SOURCE_PAGE_FACE_RESULT = "人脸识别结果页";

    /**
     * 目标页面
     */
    public static final String TARGET_PAGE_FACE_PATIENT = "患者详情页";
    /**
     * The activity picks one of the two target values depending on whether it got a patient id. In
     * this code, source and target pages are used only as analytics fields.
     */
    public static final String TARGET_PAGE_PROJECT = "项目首页";


    /**
     * 开启腾讯云人脸服务
     *
     * @param sourcePage      来源页面
     * @param activity        activity
     * @param projectId       项目id
     * @param targetPage      目标页面
     * @param faceDetectCallback 接口返回值回调
     */
    public static void openCloudFaceService(String sourcePage, Context activity, String projectId, String targetPage, FaceDetectCallback faceDetectCallback) {
        Log.d(TAG, "openCloudFaceService");
        // getFaceDetectInfo casts the context to Activity, so callers must pass an Activity.
        getFaceDetectInfo(sourcePage, activity, projectId, targetPage, faceDetectCallback);
    }

    /**
     * 获取人脸验证准备信息
     *
     * @param sourcePage          来源页面
     * @param activity            activity
     * @param projectId           项目id
     * @param targetPage          目标页面
     * @param faceDetectCallback     回调
     */
    public static void getFaceDetectInfo(String sourcePage, Context activity, String projectId, String targetPage, FaceDetectCallback faceDetectCallback) {
        // 获取人脸验证准备信息 采集信息
        ProjectFaceDetectUtil.getFaceVerPreInfo((Activity) activity, projectId, new ProjectFaceDetectUtil.ProjectFaceVerPreInfoCallBack() {
            @Override
            public void success(FaceVerPrepareInfo faceVerPrepareInfo) {
                // 开始人脸识别
                trackFaceStart(sourcePage, projectId, faceVerPrepareInfo.getOpenApiUserId(), faceVerPrepareInfo.getAgreementNo(),
                        targetPage);
                // The start event is recorded before the SDK opens. It is keyed by the open-api
                // user id, with the agreement number as the service order id, and the same pair
                // tags the end event.
                openService(sourcePage, activity, projectId, faceVerPrepareInfo, targetPage, faceDetectCallback);
            }

            @Override
            public void fail() {
                // 获取信息失败
            }
        });
    }

    /**
     * 执行服务操作
     *
     * @param sourcePage             来源页面、
     * @param activity               activity
     * @param projectId              项目id
     * @param faceVerPrepareInfo     人脸识别信息
     * @param targetPage             目标页面
     * @param faceDetectCallback        回调
     */
    public static void openService(String sourcePage, Context activity, String projectId, FaceVerPrepareInfo faceVerPrepareInfo, String targetPage, FaceDetectCallback faceDetectCallback) {
        Bundle bundle = new Bundle();
        // The prepare-info values go into the SDK input in the constructor's argument order, with
        // GRADE as the verification mode.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                faceVerPrepareInfo.getFaceId(),
                faceVerPrepareInfo.getAgreementNo(),
                faceVerPrepareInfo.getOpenApiAppId(),
                faceVerPrepareInfo.getOpenApiAppVersion(),
                faceVerPrepareInfo.getOpenApiNonce(),
                faceVerPrepareInfo.getOpenApiUserId(),
                faceVerPrepareInfo.getOpenApiSign(),
                FaceVerifyStatus.Mode.GRADE,
                faceVerPrepareInfo.getKeyLicence());

        // The SDK reads its input from this bundle entry. The language, color mode, portrait,
        // idCard compare type and log switch that follow are further options in the same bundle.
        bundle.putSerializable("inputData", inputData);

        bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn");
        // 颜色模式
        bundle.putString("colorMode", "custom");
        // 是否横屏 默认竖屏
        bundle.putBoolean("isLandscape", false);
        bundle.putString("compareType", "idCard");
        bundle.putBoolean("isEnableLog", true);
        // 调用SDK服务
        Log.d(TAG, "WbCloudFaceVerifySdk initSdk");
        // startWbFaceVerifySdk is reached only from onLoginSuccess, so verification never starts
        // before initialization has logged in.
        WbCloudFaceVerifySdk.getInstance().initSdk(activity, bundle, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        // Each branch below ends in exactly one call on faceDetectCallback.
                        if (result != null) {
                            // 完成人脸识别 成功
                            if (result.isSuccess()) {
                                trackFaceEnd(sourcePage, projectId, faceVerPrepareInfo.getOpenApiUserId(), faceVerPrepareInfo.getAgreementNo(), targetPage, true, "", "", "");
                                Log.d(TAG, "刷脸成功! liveRate=" +
                                        result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                // The end event is recorded with an empty code, message and reason
                                // before onSuccess fires. liveRate and similarity are only logged.
                                faceDetectCallback.onSuccess();
                            } else {
                                // 完成人脸识别 失败
                                WbFaceError error = result.getError();
                                // When the SDK gives no error object, fixed fallback text fills
                                // the message and reason, and the code is "". This message is what
                                // onFailed hands to the activity's result screen.
                                String errorMessage = error != null ? error.getDesc() : "人脸识别失败";
                                String reason = error != null ? error.getReason() : "人脸识别失败";
                                String errorCode = error != null ? error.getCode() : "";
                                trackFaceEnd(sourcePage, projectId, faceVerPrepareInfo.getOpenApiUserId(), faceVerPrepareInfo.getAgreementNo(), targetPage, false, errorCode, errorMessage, reason);
                                if (error != null) {
                                    Log.d(TAG, "刷脸失败！domain=" + error.getDomain()
                                            + " ;code= " + error.getCode()
                                            + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                                    // Compare-server failures also log liveRate and similarity.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Log.d(TAG, "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                    }
                                } else {
                                    Log.e(TAG, "sdk返回error为空！");
                                }
                                faceDetectCallback.onFailed(errorMessage);
                            }
                        } else {
                            // This branch records no end event, unlike the success and failure
                            // branches.
                            Log.e(TAG, "sdk返回结果为空！");
                            faceDetectCallback.onFailed("刷脸失败");
                        }
                        // 结果回调返回后，释放sdk
                        Log.d(TAG, "更新userId");
                        // Released after every finished result, so the next verification has to go
                        // through initSdk again.
                        WbCloudFaceVerifySdk.getInstance().release();
                    }
                });
            }

            // A login failure calls neither onSuccess nor onFailed. It records a failed end event,
            // shows a toast and releases the SDK.
            @Override
            public void onLoginFailed(WbFaceError error) {
                //登录失败
                Log.i(TAG, "onLoginFailed!");
                String errorMessage = error != null ? error.getDesc() : "人脸识别初始化失败";
                String reason = error != null ? error.getReason() : "人脸识别初始化失败";
                String errorCode = error != null ? error.getCode() : "";
                trackFaceEnd(sourcePage, projectId, faceVerPrepareInfo.getOpenApiUserId(), faceVerPrepareInfo.getAgreementNo(), targetPage, false, errorCode, errorMessage, reason);
                if (error != null) {
                    Log.d(TAG, "登录失败！domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        // 参数错误，暂不处理
                    }
                    // The toast shows the SDK's description. Without an error object, a fixed
                    // message is toasted and an error is logged.
                    XToast.makeText(activity, error.getDesc()).show();
                } else {
                    XToast.makeText(activity, "登录刷脸sdk失败").show();
                    Log.e(TAG, "sdk返回error为空！");
                }
                // 由于登录失败,释放sdk
                WbCloudFaceVerifySdk.getInstance().release();
            }
        });
    }

    /**
     * 人脸识别进入
     */
    public static void trackFaceStart(String page, String projectId, String userId, String serviceOrderId, String targetPage) {
        // The fixed description and service_provider fields mark this as the start event, and the
        // other values are stored as given.
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("description", "开始人脸识别");
        map.put("project_id", projectId);
        map.put("user_id", userId);
        map.put("service_provider", "腾讯云");
        map.put("service_order_id", serviceOrderId);
        map.put("target_page_name", targetPage);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_FACE_RECOGNITION_START, map);
    }

    /**
     * 人脸识别退出
     *
     * @param page             当前页面来源
     * @param projectId        项目id
     * @param targetPage       目标页面
     * @param isOnFinish       是否人脸识别成功
     * @param errorCode        异常code
     * @param errorMessage     异常描述
     * @param errorReason      异常reason
     */
    public static void trackFaceEnd(String page, String projectId, String userId, String serviceOrderId, String targetPage, boolean isOnFinish, String errorCode, String errorMessage, String errorReason) {
        // Carries the same identifying fields as trackFaceStart plus the outcome. The boolean maps
        // to one of two fixed result strings, and on success errorCode, message and reason are all
        // "".
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("description", "完成人脸识别");
        map.put("project_id", projectId);
        map.put("user_id", userId);
        map.put("service_provider", "腾讯云");
        map.put("service_order_id", serviceOrderId);
        map.put("target_page_name", targetPage);
        map.put("result", isOnFinish ? "成功" : "失败");
        map.put("errorCode", errorCode);
        map.put("message", errorMessage);
        map.put("reason", errorReason);
        MedChartDataAnalyzer.trackEvent(MedChartDataAnalyzer.EVT_KEY_FACE_RECOGNITION_DONE, map);
    }


    /**
     * 接口返回值回调
     */
    public interface FaceDetectCallback {
        /**
         * onSuccess is called only when the SDK result reports success. onFailed covers both a
         * failed result and a null result.
         */
        void onSuccess();
        void onFailed(String failMessage);
    }

}
