/*
 * Retrofit contract for the video and recording endpoints. VideoTool lifts the BaseResultBean
 * methods with HttpResponseListOperator to get their data, while JsonObject methods leave the
 * whole reply to the caller. Every path starts with a slash, so Retrofit resolves it against the
 * host root of whichever base URL built the service. A List bound to @Query repeats the parameter
 * once per element, for example patientIds[]=a&patientIds[]=b.
 */
package io.pelvano.gopro.network;

import com.google.gson.JsonObject;

import io.pelvano.gopro.bean.CheckPPTRequestBean;
import io.pelvano.gopro.bean.CheckPatientUsedBean;
import io.pelvano.gopro.bean.VideoUploadPreCheck;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface VideoService {

    @GET("/api/be/video/token")
    Observable<JsonObject> getToken();

    /**
     * SavaBean serves as the body here and also for the reorder and signature requests.
     */
    @POST("/api/be/mobile-video/save")
    Observable<JsonObject> saveVideo(@Body SavaBean savaBean);

    /**
     * VideoTool calls this endpoint through the business base URL, unlike the other calls it
     * makes.
     */
    @GET("/api/business/project-personal-quota-configs/{projectId}/users/{userId}/enableVideoRecording")
    Observable<JsonObject> enableVideoRecording(@Path("projectId") String projectId,
                                                @Path("userId") int userId);

    @POST("/api/be/recording/ppt-reorder")
    Observable<JsonObject> pptEdit(@Body SavaBean savaBean);

    /**
     * 微课录制前检测
     * @param upUid
     * @return
     */
    @GET("/api/be/mobile-video/check")
    Observable<BaseResultBean<CheckPPTRequestBean>> enablePPTVideoRecording(@Query("pptUid") String upUid);

    /**
     * 生成ppt检测接口
     * @param templatePptUid
     * @param patientIds
     * @return
     */
    @GET("/api/be/recording/doctor-ppt-generate/check")
    Observable<BaseResultBean<CheckPPTRequestBean>> enablePPTGenerate(@Query("templatePptUid") String templatePptUid, @Query("patientIds[]") List<String> patientIds);

    /**
     * 获取病例是否已经制作过
     * @param templatePptUid
     * @param patientIds
     * @return
     */
    @GET("/api/be/recording/doctor-ppt-generate/patientIds")
    Observable<BaseResultBean<CheckPatientUsedBean>> checkPatientUsed(@Query("templatePptUid") String templatePptUid, @Query("patientIds[]") List<String> patientIds);

    @POST("/api/be/mobile-video/signature")
    Observable<JsonObject> getSignature(@Body SavaBean savaBean);

    /**
     * POST /api/be/mobile-video/upload/precheck 视频上传前锁定检测接口
     * @param savaBean
     * @return
     */
    @POST("/api/be/mobile-video/upload/precheck")
    Observable<BaseResultBean<JsonObject>> preCheckVideoUpload(@Body VideoUploadPreCheck savaBean);

    /**
     * POST /api/be/mobile-video/upload/unlock 视频上传前检测解锁接口
     * @param savaBean
     * @return
     */
    @POST("/api/be/mobile-video/upload/unlock")
    Observable<BaseResultBean<JsonObject>> unlockVideoUpload(@Body VideoUploadPreCheck savaBean);

    /**
     * Returns the ppt's image strings inside the wrapper, which VideoTool unwraps to the bare
     * list.
     */
    @GET("/api/be/recording/ppt-image/{pptUid}")
    Observable<BaseResultBean<List<String>>> getPPTImages(@Path("pptUid") String pptUid);
}
