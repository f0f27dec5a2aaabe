/*
 * Retrofit endpoints for patient record content. They fetch record data and save text, picture,
 * video, audio or medical content under a patient, or medical content under a group. They also
 * delete records, page pictures and record lists, and handle case histories and follow-up call and
 * SMS records. Ids fill path segments, some typed int and some String, and funcWindow fills the
 * first segment of the case-history and follow-up paths. The two follow-up saves use the followup
 * package's own HttpResult.
 */
package com.seltetro.http.services;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.seltetro.http.HttpResult;
import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.seltetro.patient.model.record.PictureRecord;
import com.seltetro.patient.model.record.content.AudioContent;
import com.seltetro.patient.model.record.content.MedicalRecordContent;
import com.seltetro.patient.model.record.content.PictureContent;
import com.seltetro.patient.model.record.content.TextContent;
import com.seltetro.patient.model.record.content.VideoContent;
import com.welveza.baseService.model.patient.TemplateType;
import com.welveza.baseService.model.followup.CommunicationRecordContent;
import com.welveza.baseService.model.patient.NoteVisitStatusModule;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit builds the implementation of this interface, and with an RxJava call adapter each
 * request is made when its returned Observable is subscribed.
 */
public interface PatientContentService {

    //病历相关接口
    @GET("/patient/{containerId}/data/{recordUid}")
    Observable<HttpResult<JsonObject>> getContentData(@Path("containerId") String containerId,
                                                      @Path("recordUid") String recordUid);

    /**
     * This and the next four save calls post to the same path and differ only in body class, so
     * what is sent depends on how the converter serializes each content class.
     */
    @POST("/patient/{patientId}/{recordUid}")
    Observable<HttpResult<String>> saveTextContent(@Path("patientId") int patientId,
                                                   @Path("recordUid") String recordUid,
                                                   @Body TextContent textContent);

    @POST("/patient/{patientId}/{recordUid}")
    Observable<HttpResult<String>> savePictureContent(@Path("patientId") int patientId,
                                                      @Path("recordUid") String recordUid,
                                                      @Body PictureContent pictureContent);

    @POST("/patient/{patientId}/{recordUid}")
    Observable<HttpResult<String>> saveVideoContent(@Path("patientId") int patientId,
                                                    @Path("recordUid") String recordUid,
                                                    @Body VideoContent videoContent);

    @POST("/patient/{patientId}/{recordUid}")
    Observable<HttpResult<String>> saveAudioContent(@Path("patientId") int patientId,
                                                    @Path("recordUid") String recordUid,
                                                    @Body AudioContent audioContent);

    @POST("/patient/{patientId}/{recordUid}")
    Observable<HttpResult<String>> saveMedicalContent(@Path("patientId") int patientId,
                                                      @Path("recordUid") String recordUid,
                                                      @Body MedicalRecordContent medicalRecordContent);

    /**
     * Same shape as saveMedicalContent but rooted at group, so the int path value is a group id.
     */
    @POST("/group/{groupId}/{recordUid}")
    Observable<HttpResult<String>> saveMedicalContentToGroup(@Path("groupId") int groupId,
                                                      @Path("recordUid") String recordUid,
                                                      @Body MedicalRecordContent medicalRecordContent);

    /**
     * containerId is a String here while the save calls take an int patientId, so callers pass the
     * id as text; Retrofit URL-encodes path values.
     */
    @DELETE("/patient/{containerId}/{recordId}")
    Observable<HttpResult<JSONObject>> deleteRecord(@Path("containerId") String containerId,
                                                    @Path("recordId") String recordId);


    //图片相关接口
    @GET("/patient/{id}/{pageIndex}/{pageSize}?templateType=picture")
    Observable<HttpResult<List<PictureRecord>>> getPatientPictures(@Path("id") int id,
                                                                   @Path("pageIndex") int pageIndex,
                                                                   @Path("pageSize") int pageSize);


    //首程相关接口

    /**
     *只判断返回code是否为OK来确认是否保存成功即可
     */
    @POST("/v2/{funcWindow}/{containerId}/case_history")
    Observable<HttpResult<String>> savePatientCaseHistory(@Path("funcWindow") String funcWindow,
                                               @Path("containerId") String containerId,
                                               @Body CaseNoteRecord caseNoteRecord);


    /**
     * Unlike the case-history save and lock-delete paths, this one has no v2 prefix. forEdit is
     * always sent, since a primitive boolean can't be null, e.g. false gives forEdit=false; a null
     * transform is left out.
     */
    @GET("/{funcWindow}/{containerId}/data/{dataUid}")
    Observable<HttpResult<CaseNoteRecord>> getPatientCaseHistory(
            @Path("funcWindow") String funcWindow,@Path("containerId") String containerId,
            @Path("dataUid") String dataUid,@Query("forEdit") boolean forEdit,@Query("transform") String transform);


    /**
     *病历和路径删除有锁接口
     */
    @DELETE("/v2/{funcWindow}/{containerId}/{templateType}/{dataUid}/lock/{lockId}")
    Observable<HttpResult<CaseNoteRecord>> deleteCaseHistoryLock(
            @Path("funcWindow") String funcWindow,@Path("containerId") String containerId,
            @Path("templateType") String templateType,@Path("dataUid") String dataUid,
            @Path("lockId") String lockId,@Query("forEdit") boolean forEdit,
            @Query("transform") String transform);

    /**
     *获取就诊状态列表
     */
    @GET("/config/case_history/visit_status")
    public Observable<HttpResult<List<NoteVisitStatusModule>>> getVisitStatus();


    /**
     * from and size fill path segments, e.g. patientId 12, from 0, size 20 gives /patient/12/0/20.
     * The overload below reaches the same path and sends categoryId under transform and
     * hiddenCategoryId under sort.
     */
    @GET("/patient/{patientId}/{from}/{size}")
    Observable<HttpResult<JSONArray>> getRecordListJson(@Path("patientId") int patientId,
                                                        @Path("from") int from,
                                                        @Path("size") int size);

    /**
     * 隐藏文书模板，获取文书列表
     */
    @GET("/patient/{patientId}/{from}/{size}")
    Observable<HttpResult<JSONArray>> getRecordListJson(@Path("patientId") int patientId,
                                                        @Path("from") int from,
                                                        @Path("size") int size,
                                                        @Query("transform") String categoryId,
                                                        @Query("sort") String hiddenCategoryId);

    /**
     * Same path as getRecordListJson but with a String patient id. templateTypes, filterType and
     * dateIds are sent under templateType, sort and transform, and any left null is dropped from
     * the URL.
     */
    @GET("/patient/{patientId}/{from}/{size}")
    Observable<HttpResult<JSONArray>> getScreenRecordListJson(@Path("patientId") String patientId,
                                                              @Path("from") int from,
                                                              @Path("size") int size,
                                                              @Query("templateType") String templateTypes,
                                                              @Query("sort") String filterType,
                                                              @Query("transform") String dateIds);

    /**
     * Returns the template types offered for one container, parsed into TemplateType objects.
     */
    @GET("/v2/{funcWindow}/{containerId}/template_type")
    Observable<HttpResult<List<TemplateType>>> getPatientTemplateType(@Path("funcWindow") String funcWindow,@Path("containerId") String containerId);

    /**
     * containerId is an int here though the other v2 calls take a String. The reply uses the
     * followup package's HttpResult, so call sites can't treat it as the seltetro wrapper.
     */
    @POST("/v2/{funcWindow}/{containerId}/followup_call_record")
    Observable<com.welveza.followup.http.HttpResult<String>> saveCallRecord(@Path("funcWindow") String funcWindow,
                                                                             @Path("containerId") int containerId,
                                                                             @Body CommunicationRecordContent callRecord);

    /**
     * Same as saveCallRecord except for the followup_sms_record segment; both send a
     * CommunicationRecordContent body.
     */
    @POST("/v2/{funcWindow}/{containerId}/followup_sms_record")
    Observable<com.welveza.followup.http.HttpResult<String>> saveSmsRecord(@Path("funcWindow") String funcWindow,
                                                                            @Path("containerId") int containerId,
                                                                            @Body CommunicationRecordContent smsRecord);
}
