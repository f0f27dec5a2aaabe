/*
 * Gives callback-style entry points to the network layer. Each method reads the user-center
 * credentials or builds a request body, subscribes at once to the matching VideoTool observable,
 * and turns the outcome into success or failure calls on a small callback interface. Each
 * subscribe supplies an error handler, so failures arrive as callback calls: network failures
 * become a string resource, and failures of wrapped replies pass on the exception message.
 * Precheck and unlock work as a pair: precheck returns a lock id from the reply's owner field, and
 * unlock later sends a body with only the owner set.
 */
package io.pelvano.gopro.network;

import android.content.Context;

import com.google.gson.JsonObject;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.obleren.base.utils.UserCenterUtil;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadTasks;
import io.pelvano.gopro.bean.CheckPPTRequestBean;
import io.pelvano.gopro.bean.CheckPatientUsedBean;
import io.pelvano.gopro.bean.ContextKey;
import io.pelvano.gopro.bean.VideoUploadPreCheck;

import java.util.List;

import rx.functions.Action1;

public class VideoRequestUtils {

    /**
     * 异步上传前检测
     * @param projectId
     * @param userId
     * @param count 已有的上传数量，传入-1时从当前用户的上传任务中统计
     * @param checkUploadCallback
     */
    public static void checkUploadVideo(final Context context, String projectId,  final int userId, final int count, final CheckUploadCallback checkUploadCallback) {
        int intUserId = userId;

        String securityId = UserCenterUtil.getSecurityId(context);
        String userAgent = UserCenterUtil.getUserAgent(context);
        String userToken = UserCenterUtil.getUserToken(context);
        // The quota request goes to the business base URL, and its reply is read as raw JSON under
        // data rather than unwrapped by HttpResponseListOperator.
        VideoTool.enableVideoRecording(context, projectId, intUserId, securityId, userAgent, userToken).subscribe(new Action1<JsonObject>() {
            @Override
            public void call(JsonObject object) {

                // When data.status is false, recording is refused and the server's message is
                // shown as it is. When status is true but statusCode is not 200, recording is
                // allowed without comparing counts.
                if (object.getAsJsonObject("data").get("status").getAsBoolean()) {
                    int statusCode = object.getAsJsonObject("data").get("statusCode").getAsInt();
                    if (statusCode == 200) {
                        /**
                         * 剩余数量
                         */
                        int total = object.getAsJsonObject("data").get("rest").getAsInt();
                        // For example, rest 3 passes while the count is 0 to 2 and fails at 3,
                        // because rest must be strictly greater than the count.
                        int current = count;
                        if (current == -1) {
                            current = VideoUploadTasks.getInstance().getCurrentUserCount(String.valueOf(userId));
                        }
                        if (total > current) {
                            checkUploadCallback.checkUploadSuccess();
                        } else {
                            checkUploadCallback.checkUploadFail(context.getString(R.string.recordvideo_checkvideorecord_false));
                        }
                    } else {
                        checkUploadCallback.checkUploadSuccess();
                    }
                } else {
                    String message = object.getAsJsonObject("data").get("message").getAsString();
                    checkUploadCallback.checkUploadFail(message);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An exception thrown while reading the reply above, such as a missing field, also
                // lands here through RxJava's safe subscriber. The user then sees the
                // network-exception text.
                checkUploadCallback.checkUploadFail(context.getString(R.string.recordvideo_net_exception));
            }
        });
    }

    /**
     * 保存ppt编辑
     * @param pptUid
     * @param imgs
     * @param callback
     */
    public static void pptEdit(Context context, String pptUid, List<String> imgs, CheckEditPPTCallback callback){
        String securityId = UserCenterUtil.getSecurityId(context);
        String userAgent = UserCenterUtil.getUserAgent(context);
        String userToken = UserCenterUtil.getUserToken(context);

        // SavaBean is reused as the body of the reorder call, with only the ppt id and the image
        // list set.
        SavaBean savaBean = new SavaBean();
        savaBean.setPptUid(pptUid);
        savaBean.setImgs(imgs);
        VideoTool.pptEdit(context, savaBean, securityId, userAgent, userToken).subscribe(jsonObject -> {
            // This reply is read as raw JSON with top-level result and error fields, unlike the
            // data-wrapped quota reply.
            boolean isSuccess = jsonObject.get("result").getAsBoolean();
            if (isSuccess) {
                callback.editPPTSuccess();
            } else {
                String error = jsonObject.get("error").getAsString();
                callback.editPPTFail(error);}
            },
                throwable -> callback.editPPTFail(context.getString(R.string.recordvideo_net_exception)));
    }

    /**
     * GET /api/be/mobile-video/check 微课录制前检测
     * @param context
     * @param pptUid
     * @param checkCallback
     */
    public static void enablePPTVideoRecording(Context context, String pptUid, CheckCallback<CheckPPTRequestBean> checkCallback){
        String securityId = UserCenterUtil.getSecurityId(context);
        String userAgent = UserCenterUtil.getUserAgent(context);
        String userToken = UserCenterUtil.getUserToken(context);

        // A server refusal arrives as XslRequestFailedException carrying the server's error text,
        // so checkFail shows that text. Other failures pass their own message, which may be null.
        VideoTool.enablePPTVideoRecording(context, pptUid, securityId, userAgent, userToken).subscribe(
                checkBean -> checkCallback.checkSuccess(checkBean),
                throwable -> checkCallback.checkFail(throwable.getMessage())
        );
    }


    /**
     * GET /api/be/recording/doctor-ppt-generate/check 生成ppt检测接口
     * @param context
     * @param templatePptUid
     * @param patientIds
     * @param checkCallback
     */
    public static void enablePPTGenerate(Context context, String templatePptUid, List<String> patientIds, CheckCallback<CheckPPTRequestBean> checkCallback){
        String securityId = UserCenterUtil.getSecurityId(context);
        String userAgent = UserCenterUtil.getUserAgent(context);
        String userToken = UserCenterUtil.getUserToken(context);

        // A false result flag reaches checkFail with the server's error text, or with the fixed
        // fallback message when that text is empty.
        VideoTool.enablePPTGenerate(context, templatePptUid, patientIds, securityId, userAgent, userToken).subscribe(
                checkBean -> checkCallback.checkSuccess(checkBean),
                throwable -> checkCallback.checkFail(throwable.getMessage())
        );
    }

    /**
     * 患者是否已经制作过ppt
     * @param context
     * @param templatePptUid
     * @param patientIds
     * @param callback
     */
    public static void checkPatientUsed(Context context, String templatePptUid, List<String> patientIds, CheckCallback<CheckPatientUsedBean> callback){
        String securityId = UserCenterUtil.getSecurityId(context);
        String userAgent = UserCenterUtil.getUserAgent(context);
        String userToken = UserCenterUtil.getUserToken(context);
        // On success, the bean lists which of the given patient ids were already used with the
        // template.
        VideoTool.checkPatientUsed(context, templatePptUid, patientIds, securityId, userAgent, userToken).subscribe(
                checkBean -> callback.checkSuccess(checkBean),
                throwable -> callback.checkFail(throwable.getMessage())
        );
    }


    /**
     * POST /api/be/mobile-video/upload/precheck 视频上传前检测上锁接口
     * @param context
     * @param videoModel
     * @param callback
     */
    public static void preCheckVideoUpload(Context context, VideoModel videoModel, CheckCallback<String> callback){
        // All body fields are copied from the VideoModel; the context id and type are nested into
        // a ContextKey object.
        VideoUploadPreCheck preCheck = new VideoUploadPreCheck();
        ContextKey contextKey = new ContextKey();
        contextKey.setId(videoModel.getContextId());
        contextKey.setType(videoModel.getContextType());
        preCheck.setContext(contextKey);
        preCheck.setOwner(videoModel.getOwner());
        preCheck.setPptUid(videoModel.getPptId());

        VideoTool.preCheckVideoUpload(context, preCheck).subscribe(
                jsonObject -> {
                    // The reply's data object has already been unwrapped by
                    // HttpResponseListOperator, and its owner field is passed on as the lock id. A
                    // missing owner throws here and ends in checkFail.
                    String lockUid = jsonObject.get("owner").getAsString();
                    callback.checkSuccess(lockUid);
                },
                throwable -> {
                    callback.checkFail(throwable.getMessage());
                }
        );
    }

    /**
     * POST /api/be/mobile-video/upload/unlock 视频上传前检测解锁接口
     * @param context
     * @param videoModel
     */
    public static void unlockVideoUpload(Context context, VideoModel videoModel){
        VideoUploadPreCheck preCheck = new VideoUploadPreCheck();
        // Only owner is set, so Gson leaves context and pptUid out of the body.
        preCheck.setOwner(videoModel.getOwner());

        // Both outcomes are only logged, so the caller receives no result.
        VideoTool.unlockVideoUpload(context, preCheck).subscribe(
                jsonObject -> {
                    LogUtil.d("unlockVideoUpload", String.valueOf(jsonObject));
                },
                throwable -> {
                    LogUtil.d("unlockVideoUpload", throwable.getMessage());
                }
        );
    }

    /**
     * Used by checkUploadVideo. The failure message is either a string resource or the server's
     * message.
     */
    public interface CheckUploadCallback{
        void checkUploadSuccess();
        void checkUploadFail(String errorMessage);
    }

    public interface CheckEditPPTCallback{
        void editPPTSuccess();
        void editPPTFail(String errorMessage);
    }

    /**
     * Shared by the recording check, generate check, patient-usage and precheck calls. T is the
     * unwrapped data type, or the lock id string for precheck.
     */
    public interface CheckCallback<T>{
        void checkSuccess(T bean);
        void checkFail(String errorMessage);
    }
}
