/*
 * Wraps each VideoService endpoint as a ready-made Observable. Each method builds a service for
 * the right base URL, unwraps BaseResultBean replies with HttpResponseListOperator where the
 * endpoint returns one, and then composes RxUtils.applySchedulers. Retrofit's observables are
 * cold, so nothing is sent until a caller subscribes, and each subscription sends a new request.
 * Some methods take credentials from the caller, while the rest read them from UserCenterUtil at
 * call time.
 */
package io.pelvano.gopro.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.obleren.base.utils.UserCenterUtil;

import io.pelvano.gopro.bean.CheckPPTRequestBean;
import io.pelvano.gopro.bean.CheckPatientUsedBean;
import io.pelvano.gopro.bean.VideoUploadPreCheck;

import java.util.List;

import rx.Observable;

public class VideoTool {

    /**
     * Credentials come from the caller and are fixed into a new service, and the raw JsonObject
     * reply is returned without unwrapping.
     */
    public static Observable<JsonObject> getSignature(Context context, String securityId, String userAgent, String userToken, SavaBean savaBean){
        return VideoHttpClient.getVideoService(context, securityId, userAgent, userToken).getSignature(savaBean)
                .compose(RxUtils.applySchedulers());
    }

    public static Observable<JsonObject> getToken(Context context, String securityId, String userAgent, String userToken){
        return VideoHttpClient.getVideoService(context, securityId, userAgent, userToken).getToken().compose(RxUtils.applySchedulers());
    }

    public static Observable<JsonObject> saveVideo(Context context, SavaBean savaBean, String securityId, String userAgent, String userToken){
        return VideoHttpClient.getVideoService(context, securityId, userAgent, userToken).saveVideo(savaBean).compose(RxUtils.applySchedulers());
    }

    /**
     * Only this method uses the business-URL service from getCheckVideoService.
     */
    public static Observable<JsonObject> enableVideoRecording(Context context, String projectId, int userId, String securityId, String userAgent, String userToken){
        return VideoHttpClient.getCheckVideoService(context, securityId, userAgent, userToken).enableVideoRecording(projectId, userId).compose(RxUtils.applySchedulers());
    }

    public static Observable<JsonObject> pptEdit(Context context, SavaBean savaBean, String securityId, String userAgent, String userToken) {
        return VideoHttpClient.getVideoService(context, securityId, userAgent, userToken).pptEdit(savaBean).compose(RxUtils.applySchedulers());
    }


    /**
     * lift turns a reply with result false into an XslRequestFailedException and emits only the
     * CheckPPTRequestBean data.
     */
    public static Observable<CheckPPTRequestBean> enablePPTVideoRecording(Context context, String pptUid, String securityId, String userAgent, String userToken){
        return VideoHttpClient.getVideoService(context, securityId, userAgent, userToken)
                .enablePPTVideoRecording(pptUid).lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    public static Observable<CheckPPTRequestBean> enablePPTGenerate(Context context, String templatePptUid, List<String> patientIds, String securityId, String userAgent, String userToken){
        return VideoHttpClient.getVideoService(context, securityId, userAgent, userToken)
                .enablePPTGenerate(templatePptUid, patientIds).lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    /**
     * patientIds passes unchanged into the repeated patientIds[] query parameter.
     */
    public static Observable<CheckPatientUsedBean> checkPatientUsed(Context context, String templatePptUid, List<String> patientIds, String securityId, String userAgent, String userToken){
        return VideoHttpClient.getVideoService(context, securityId, userAgent, userToken)
                .checkPatientUsed(templatePptUid, patientIds).lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    /**
     * Credentials are read from UserCenterUtil at call time instead of being passed in.
     */
    public static Observable<List<String>> getPPTImages(Context context, String pptUid){
        return VideoHttpClient.getVideoService(context, UserCenterUtil.getSecurityId(context), UserCenterUtil.getUserAgent(context), UserCenterUtil.getUserToken(context))
                .getPPTImages(pptUid).lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    /**
     * The reply's data stays a JsonObject after unwrapping, and VideoRequestUtils reads its owner
     * field as the lock id.
     */
    public static Observable<JsonObject> preCheckVideoUpload(Context context, VideoUploadPreCheck savaBean){

        return VideoHttpClient.getVideoService(context, UserCenterUtil.getSecurityId(context), UserCenterUtil.getUserAgent(context), UserCenterUtil.getUserToken(context))
                .preCheckVideoUpload(savaBean).lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    /**
     * This reply is unwrapped like precheck, so a false result still reaches the subscriber's
     * error handler, which VideoRequestUtils only logs.
     */
    public static Observable<JsonObject> unlockVideoUpload(Context context, VideoUploadPreCheck savaBean) {

        return VideoHttpClient.getVideoService(context, UserCenterUtil.getSecurityId(context), UserCenterUtil.getUserAgent(context), UserCenterUtil.getUserToken(context))
                .unlockVideoUpload(savaBean).lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }
}
