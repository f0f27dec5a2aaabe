/*
 * Retrofit declarations of the patient endpoints. They cover paged patient lists per folder or
 * overall, name search and tag or status screening, invitation and message calls, reading, saving
 * and deleting patient records, status and tag management, cooperative-sharing checks and
 * edit-lock release. Each method returns an rx Observable of the HttpResult envelope, and Retrofit
 * generates the implementation, so no state is kept here and calls do not depend on each other.
 * Many overloads share one path and differ only in extra @Query or @Field values, or in the model
 * the response is decoded into. Every path starts with "/", so Retrofit resolves it against the
 * host root of the base URL.
 */
package com.seltetro.http.services;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.welveza.followup.send.Message;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.PatientInfo;
import com.welveza.baseService.model.patient.ScreenTagsInfo;
import com.seltetro.patient.patientinfo.Patient;
import com.seltetro.patient.search.models.SearchCategoryDetail;
import com.seltetro.patient.search.models.SearchGetStatusList;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.welveza.cooperationPlus.model.BaseModel;
import com.welveza.cooperationPlus.model.CooperatorIdsBean;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.medchart.patientstatus.StatusModel;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface PatientService {

    /**
     * 获取当前会诊个人里面的所有患者信息
     *
     * @param folderId 会诊个人id
     * @param page
     * @param size
     * @return
     */
    @GET("/patient/{folderId}/{pageIndex}/{pageSize}")
    Observable<HttpResult<List<PatientInfo>>> getPatientList(@Path("folderId") String folderId,
                                                             @Path("pageIndex") int page,
                                                             @Path("pageSize") int size);

    @GET("/patient/{folderId}/{pageIndex}/{pageSize}")
    Observable<HttpResult<List<PatientInfo>>> getPatientList(@Path("folderId") String folderId,
                                                             @Path("pageIndex") int page,
                                                             @Path("pageSize") int size,
                                                             @Query("orderField") String orderField,
                                                             @Query("orderRule") String orderRule);

    /**
     * 获取全部folder患者信息
     *
     * @param page 页数
     * @param size 每页展示的数目
     * @return
     */
    @GET("/patient/{pageIndex}/{pageSize}")
    Observable<HttpResult<List<PatientInfo>>> getPatientList(@Path("pageIndex") int page,
                                                             @Path("pageSize") int size);

    /**
     * Requests the same URL as getPatientList(folderId, page, size). Only the declared return type
     * differs, so the same response is decoded into SearchPatientInfo items instead of
     * PatientInfo.
     */
    @GET("/patient/{folderId}/{pageIndex}/{pageSize}")
    Observable<HttpResult<List<SearchPatientInfo>>> getSearchPatientList(@Path("folderId") String folderId,
                                                                         @Path("pageIndex") int page,
                                                                         @Path("pageSize") int size);

    /**
     * Name search within a project with all four values sent as query parameters; for example,
     * page 2 and size 20 give "?patientName=…&projectId=…&pageIndex=2&pageSize=20". The reply is a
     * BaseModel wrapper rather than a bare list.
     */
    @GET("/patient/search")
    Observable<HttpResult<BaseModel<PatientInfo>>> searchMainPatient(@Query("patientName") String patientName,
                                                                     @Query("projectId") String projectId,
                                                                     @Query("pageIndex") int page,
                                                                     @Query("pageSize") int size);


    /**
     * 邀请患者回传病历数据
     *
     * @param patientId
     * @param telephone
     * @return
     */
    @FormUrlEncoded
    @PUT("/patient/{patientId}")
    Observable<HttpResult<JSONObject>> sendInviteMsg(@Path("patientId") int patientId,
                                                     @Field("telephone") String telephone,
                                                     @Field("patientName") String patientName);

    @FormUrlEncoded
    @PUT("/patient/{patientId}")
    Observable<HttpResult<JSONObject>> sendInviteMsg(@Path("patientId") int patientId,
                                                     @Field("telephone") String telephone,
                                                     @Field("patientName") String patientName,
                                                     @Field("projectId") String projectId);

    /**
     * 邀请患者回传病历数据
     * @param caseId
     * @param telephone
     * @return
     */
    @FormUrlEncoded
    @PUT("/doctorfollowup/followupsms")
    Observable<HttpResult<JSONObject>> sendInviteMsg(@Field("casePatientId") int caseId,
                                                     @Field("telephone") String telephone);


    /**
     * 向患者发送消息
     *
     * @param message
     * @return
     */
    @POST("/content/message")
    Observable<HttpResult<JSONObject>> sendMessage(@Body Message message);

    /**
     * 标记已读
     *
     * @param patientId
     * @param maxMsgId
     * @return
     */
    @GET("/content/read/{patientId}/{maxMsgId}")
    Observable<HttpResult<JSONObject>> setRead(@Path("patientId") String patientId,
                                               @Path("maxMsgId") int maxMsgId);

    /**
     * Unread message total across all folders. The reply is an untyped fastjson object, so callers
     * must read the count out by key.
     */
    @GET("/messages/allUnReadCount")
    Observable<HttpResult<JSONObject>> getAllUnReadCount();

    /**
     * Same unread count, limited to the folder whose id is inserted into the path.
     */
    @GET("/messages/allUnReadCount/{folderId}")
    Observable<HttpResult<JSONObject>> getAllUnReadCountByFolderId(@Path("folderId") String folderId);

    /**
     * Simplest form of the patient fetch: unlike the overloads below, it sends no includeInvalid,
     * forEdit or groupId query parameters at all.
     */
    @GET("/patient/{id}")
    Observable<HttpResult<Patient>> getPatient(@Path("id") int patientId);

    /**
     * 获取患者的会诊信息
     *
     * @param patientId
     * @return
     */
    @GET("/patient/{id}")
    Observable<HttpResult<Patient>> getPatient(@Path("id") final int patientId,
                                               @Query("includeInvalid") boolean withCase,
                                               @Query("forEdit") boolean forEdit);

    /**
     * Patient count for a project. A null projectId is dropped from the query, which turns this
     * into the same request as the parameterless overload below.
     */
    @GET("/patient")
    Observable<HttpResult<JSONObject>> getPatientCount(@Query("projectId") String projectId);

    /**
     * Same GET on "/patient" with no query string.
     */
    @GET("/patient")
    Observable<HttpResult<JSONObject>> getPatientCount();

    /**
     * Sends the same request as getPatient with includeInvalid and forEdit, but decodes the reply
     * into a Gson JsonObject instead of the Patient model. The other untyped replies in this
     * interface use fastjson's JSONObject instead.
     */
    @GET("/patient/{id}")
    Observable<HttpResult<JsonObject>> getPatientJson(@Path("id") final int patientId,
                                                      @Query("includeInvalid") boolean withCase,
                                                      @Query("forEdit") boolean forEdit);

    /**
     * POSTs a whole Patient model, serialized by the configured converter, to "/patient". The
     * fastjson overload below posts to "/patient/by_component" instead.
     */
    @POST("/patient")
    Observable<HttpResult<Patient>> savePatient(@Body Patient patient);

    /**
     * 创建病例或者修改病例
     *
     * @param jsonObject
     * @return
     */
    @POST("/patient/by_component")
    Observable<HttpResult<Patient>> savePatient(@Body JSONObject jsonObject);

    /**
     * 删除病例
     */
    @DELETE("/patient/{id}")
    Observable<HttpResult<JSONObject>> deletePatient(@Path("id") int patientId);

    /**
     * 获取Folder二维码url
     *
     * @return
     */
    @GET("/wechat/user/qrcode")
    Observable<HttpResult<JSONObject>> getQRCodeUrl();

    /**
     * 获取context 存在的 OthersRecord
     *
     * @return
     */
    @GET("/content/communication_records/by_record_id")
    Observable<HttpResult<List<BaseFollowupChatMessage>>> getCommunicationRecord(
            @Query("patientId") String patientId, @Query("recordUid") String recordUid,
            @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * GET on the guide path; the reply is left as an untyped fastjson object.
     */
    @GET("/patient/guide")
    Observable<HttpResult<JSONObject>> getDemoPatient();

    /**
     * 检查删除权限
     *
     * @param patientId
     * @return
     */
    @GET("/patient/collaboration/remove/check")
    Observable<HttpResult<JSONObject>> deleteCheck(@Query("patientId") int patientId);


    /**
     * 编辑患者状态
     *
     * @param jsonObject
     * @return
     */
    @PUT("/patient/status")
    Observable<HttpResult<JSONObject>> editPatientStatus(@Body JSONObject jsonObject);

    /**
     * 检查申请数
     *
     * @param patientId
     * @return
     */
    @GET("/approve")
    Observable<HttpResult<JSONObject>> getAppliesCount(@Query("id") int patientId);

    /**
     * 检查协作组指定权限
     *
     * @param patientId
     * @param permission
     * @return
     */
    @GET("/cooperative/permission/validate")
    Observable<HttpResult<Boolean>> cooperativePermission(@Query("patientId") int patientId,
                                                          @Query("permission") String permission,
                                                          @Query("groupId") Integer groupId);

    /**
     * Approval is a PUT with no body; the only input is the id placed in the path.
     */
    @PUT("/approve/{id}")
    Observable<HttpResult<JSONObject>> approve(@Path("id") int patientId);

    /**
     * @param patientId
     * @param groupId
     * @return
     */
    @GET("/patient/{id}")
    Observable<HttpResult<Patient>> getPatient(@Path("id") final int patientId,
                                               @Query("includeInvalid") boolean withCase,
                                               @Query("forEdit") boolean forEdit,
                                               @Query("groupId") int groupId);

    /**
     * 是否显示合作共享
     *
     * @return
     */
    @GET("/cooperative/show")
    Observable<HttpResult<Boolean>> showCooperative(@Query("projectId") String projectId);

    /**
     * Removing and saving cooperators both POST a CooperatorIdsBean. HttpResult<Void> means only
     * the envelope's own fields carry anything back.
     */
    @POST("/cooperative/remove")
    Observable<HttpResult<Void>> deleteCooperative(@Body CooperatorIdsBean cooperatorIdsBean);

    /**
     * Takes the same body type as the removal call, posted to the save path.
     */
    @POST("/cooperative/save")
    Observable<HttpResult<Void>> saveCooperative(@Body CooperatorIdsBean cooperatorIdsBean);

    /**
     * 删除协作
     *
     * @param patientId
     * @return
     */
    @DELETE("/patient/collaboration/by_patient_id")
    Observable<HttpResult<JSONObject>> deletePatientCollaboration(@Query("patientId") int patientId);

    /**
     * Deletes by the int status value placed in the path segment.
     */
    @DELETE("/patient/status/{status}")
    Observable<HttpResult<JSONObject>> deleteStatus(@Path("status") int status);

    /**
     * Both the patient id and the edit-lock id are inserted into the path, and the PUT sends no
     * body. Only the envelope comes back.
     */
    @PUT("/patient/{patientId}/lock/{editLockId}/release")
    Observable<HttpResult<Void>> release(@Path("patientId") int patientId, @Path("editLockId") String editLockId);

    /**
     * This call and getPatientStatus issue the identical GET and differ only in the element type
     * the list is decoded into.
     */
    @GET("/patient/status/list")
    Observable<HttpResult<List<SearchGetStatusList>>> getStatusList();

    /**
     * Same status list decoded as StatusModel items.
     */
    @GET("/patient/status/list")
    Observable<HttpResult<List<StatusModel>>> getPatientStatus();

    /**
     * Status counts are decoded into SearchCategoryDetail, the same type
     * SearchPatientService.getSearchCategoryInfo returns.
     */
    @GET("/patient/status/count")
    Observable<HttpResult<SearchCategoryDetail>> getSearchCategoryInfoForGetStatusNum();

    /**
     * All three values go into the path; for example, status 3, page 1 and size 20 request
     * "/patient/list/status/3/1/20".
     */
    @GET("/patient/list/status/{status}/{pageIndex}/{pageSize}")
    Observable<HttpResult<List<SearchPatientInfo>>> searchPatientByStatus(@Path("status") int status,
                                                                          @Path("pageIndex") int page,
                                                                          @Path("pageSize") int size);

    /**
     * POST counterpart to editPatientStatus, which PUTs to the same "/patient/status" path; both
     * take an untyped fastjson body.
     */
    @POST("/patient/status")
    Observable<HttpResult<JSONObject>> newPatientStatus(@Body JSONObject jsonObject);

    /**
     * Loads the tag choices offered for screening within the given project.
     */
    @GET("/patient/search/tags")
    Observable<HttpResult<ScreenTagsInfo>> getScreenTags(@Query("projectId") String projectId);

    @GET("/patient/search")
    Observable<HttpResult<BaseModel<PatientInfo>>> screenPatient(@Query("projectId") String projectId,
                                                                 @Query("type") String type,
                                                                 @Query("status") String status,
                                                                 @Query("tags") List<String> tags,
                                                                 @Query("pageIndex") int page,
                                                                 @Query("pageSize") int size);

    /**
     * Tags attached to one patient, returned as plain strings.
     */
    @GET("/patient/tag/list")
    Observable<HttpResult<List<String>>> getPatientTag(@Query("patientId") int patientId);

    /**
     * Every tag available, with no query parameters.
     */
    @GET("/patient/tag/list/all")
    Observable<HttpResult<List<String>>> getPatientTagAll();

    /**
     * Saves tags using an untyped fastjson body; the shape of the body is left to the caller.
     */
    @POST("/patient/tag")
    Observable<HttpResult<JSONObject>> savePatientTag(@Body JSONObject jsonObject);

    /**
     * Takes the same projectId, status and tags filters as screenPatient, without type or paging,
     * on a separate path. The matching total comes back as a bare Integer.
     */
    @GET("/patient/filter/count")
    Observable<HttpResult<Integer>> screenPatientCount(@Query("projectId") String projectId,
                                                       @Query("status") String status,
                                                       @Query("tags") List<String> tags);
}
