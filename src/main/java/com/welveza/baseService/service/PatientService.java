/*
 * Declares the Retrofit calls for patients: duplicate checks and saving, fetching by id, tags,
 * screening and search, edit-lock release, configuration, cooperation and collaboration, integrity
 * checks, invitations, and follow-up SMS, calls and education messages. Every method returns an
 * RxJava Observable of HttpResult that sends its request when subscribed. Several methods are
 * overloads on one path that differ only in extra parameters, so the overload chosen decides which
 * parameters the server receives. Primitive parameters are always sent, while null boxed values
 * such as Long, Integer and String are dropped from query strings.
 */
package com.welveza.baseService.service;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.welveza.baseService.model.base.BaseModel;
import com.welveza.baseService.model.config.SearchConfig;
import com.welveza.baseService.model.followup.CallSignBody;
import com.welveza.baseService.model.followup.DialPhoneRequestBody;
import com.welveza.baseService.model.followup.GroupSendMessage;
import com.welveza.baseService.model.followup.MessageLink;
import com.welveza.baseService.model.followup.PhoneCallBean;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.baseService.model.followup.ShortMessageTemplateResult;
import com.welveza.baseService.model.group.CooperatorIdsBean;
import com.welveza.baseService.model.patient.DuplicateResult;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.model.patient.SavePatientPreCheckResult;
import com.welveza.baseService.model.patient.ScreenTagsInfo;
import com.welveza.baseService.operator.HttpResult;
import com.welveza.bff.module.project.config.PatientProjectConfig;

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
     * Page index and size go in the path, while the filter travels as the JSON body.
     */
    @POST("/patient/by_component_duplicate_list/{pageIndex}/{pageSize}")
    Observable<HttpResult<BaseModel<Patient>>> loadDuplicateList(@Body JSONObject json, @Path("pageIndex") int pageInde, @Path("pageSize") int pageSize);

    @POST("/patient/by_component_precheck")
    Observable<HttpResult<SavePatientPreCheckResult>> savePatientPreCheck(@Body JSONObject body);

    @POST("/patient/by_component")
    Observable<HttpResult<Patient>> savePatient(@Body JSONObject json);

    @POST("/patient/by_component_duplicate_result")
    Observable<HttpResult<DuplicateResult>> loadDuplicateResult(@Body JSONObject json);

    /**
     * Three methods share this path: the next overload adds groupId, which is always sent because
     * it is an int, and getPatientJson emits a JsonObject instead of a Patient.
     */
    @GET("/patient/{id}")
    Observable<HttpResult<Patient>> getPatient(@Path("id") int patientId, @Query("includeInvalid") boolean includeInvalid, @Query("forEdit") boolean forEdit);

    @GET("/patient/{id}")
    Observable<HttpResult<Patient>> getPatient(@Path("id") int patientId, @Query("includeInvalid") boolean includeInvalid, @Query("forEdit") boolean forEdit, @Query("groupId") int groupId);

    /**
     * This JsonObject is Gson's type, while the other JSON calls here use fastjson's JSONObject,
     * so the two cannot be passed to each other.
     */
    @GET("/patient/{id}")
    Observable<HttpResult<JsonObject>> getPatientJson(@Path("id") int patientId, @Query("includeInvalid") boolean includeInvalid, @Query("forEdit") boolean forEdit);


    @POST("/patient/tag")
    Observable<HttpResult<JSONObject>> savePatientTag(@Body JSONObject json);

    @GET("/patient/tag/list/all")
    Observable<HttpResult<List<String>>> getPatientTagAll();

    /**
     * Retrofit sends each element of tags as its own tags parameter, so a list of a and b becomes
     * tags=a&tags=b, and a null startTime or endTime is omitted.
     */
    @GET("/patient/filter/count")
    Observable<HttpResult<Integer>> screenPatientCount(@Query("projectId") String projectId,
                                                       @Query("status") String status,
                                                       @Query("tags") List<String> tags,
                                                       @Query("timeType") String timeType,
                                                       @Query("startTime") Long startTime,
                                                       @Query("endTime") Long endTime);

    /**
     * pageIndex and pageSize are ints, so they always appear in the query; pass null for any
     * filter that should not be sent.
     */
    @GET("/patient/search")
    Observable<HttpResult<BaseModel<Patient>>> screenPatient(@Query("projectId") String projectId,
                                                             @Query("type") String type,
                                                             @Query("status") String status,
                                                             @Query("tags") List<String> tags,
                                                             @Query("timeType") String timeType,
                                                             @Query("startTime") Long startTime,
                                                             @Query("endTime") Long endTime,
                                                             @Query("pageIndex") int pageIndex,
                                                             @Query("pageSize") int pageSize);

    /**
     * This overload always adds followUp to the query as true or false, in addition to the filters
     * of the one above.
     */
    @GET("/patient/search")
    Observable<HttpResult<BaseModel<Patient>>> screenPatient(@Query("projectId") String projectId,
                                                             @Query("type") String type,
                                                             @Query("status") String status,
                                                             @Query("tags") List<String> tags,
                                                             @Query("timeType") String timeType,
                                                             @Query("startTime") Long startTime,
                                                             @Query("endTime") Long endTime,
                                                             @Query("followUp") boolean isFollowUp,
                                                             @Query("pageIndex") int pageIndex,
                                                             @Query("pageSize") int pageSize);

    @GET("/patient/search/tags")
    Observable<HttpResult<ScreenTagsInfo>> getScreenTags(@Query("projectId") String projectId);

    @GET("/patient/search/show_items")
    Observable<HttpResult<SearchConfig>> getSearchConfig(@Query("projectId") String projectId);

    /**
     * The data of an HttpResult<Void> can only be null, so callers learn the outcome from whether
     * an item or an error arrives.
     */
    @PUT("/patient/{patientId}/lock/{editLockId}/release")
    Observable<HttpResult<Void>> release(@Path("patientId") int patientId, @Path("editLockId") String editLockId);

    /**
     * The Java parameter cardId is sent as the patientId query parameter, and version goes in the
     * path.
     */
    @GET("/patient_data_config/{version}")
    Observable<HttpResult<PatientProjectConfig>> getPatientConfig(@Path("version") int version, @Query("projectId") String projectId, @Query("patientId") String cardId, @Query("scene") String scene);

    /**
     * Takes exactly the filters of screenPatientCount and emits no data, so success or error is
     * the whole answer.
     */
    @GET("/patient/search/check")
    Observable<HttpResult<Void>> checkSearch(@Query("projectId") String projectId,
                                             @Query("status") String status,
                                             @Query("tags") List<String> tags,
                                             @Query("timeType") String timeType,
                                             @Query("startTime") Long startTime,
                                             @Query("endTime") Long endTime);

    /**
     * Emits the same ShortMessageTemplateResult type as getSMSTemplate, with followupType sent as
     * a query parameter.
     */
    @GET("/followup/valid_counts")
    Observable<HttpResult<ShortMessageTemplateResult>> getFollowCount(@Query("projectId") String projectId,
                                                                      @Query("followupType") String followupType);

    @GET("/cooperative/show")
    Observable<HttpResult<Boolean>> showCooperative(@Query("projectId") String projectId);

    @DELETE("/patient/collaboration/by_patient_id")
    Observable<HttpResult<JSONObject>> deletePatientCollaboration(@Query("patientId") int patientId);

    @GET("/patient/collaboration/remove/check")
    Observable<HttpResult<JSONObject>> deleteCheck(@Query("patientId") int patientId);

    @POST("/cooperative/save")
    Observable<HttpResult<Void>> saveCooperative(@Body CooperatorIdsBean cooperatorIdsBean);

    @POST("/cooperative/remove")
    Observable<HttpResult<Void>> deleteCooperative(@Body CooperatorIdsBean cooperatorIdsBean);

    /**
     * groupId is a boxed Integer, so null leaves it out, unlike the int groupId of getPatient.
     */
    @GET("/cooperative/permission/validate")
    Observable<HttpResult<Boolean>> cooperativePermission(@Query("patientId") int patientId,
                                                          @Query("permission") String permission,
                                                          @Query("groupId") Integer groupId);

    @GET("/patient/integrity/check")
    Observable<HttpResult<JSONObject>> checkPatientIntegrity(@Query("patientId") int patientId);

    @FormUrlEncoded
    @PUT("/patient/{patientId}")
    Observable<HttpResult<JSONObject>> sendInviteMsg(@Path("patientId") int patientId,
                                                     @Field("telephone") String telephone,
                                                     @Field("patientName") String patientName);

    /**
     * Shares its Java name with the overload above but uses a different path, sending the patient
     * id as the form field casePatientId.
     */
    @FormUrlEncoded
    @PUT("/doctorfollowup/followupsms")
    Observable<HttpResult<JSONObject>> sendInviteMsg(@Field("casePatientId") int patientId,
                                                     @Field("telephone") String telephone);

    /**
     * Two overloads share this path; the second adds recordUids as a single string, which is left
     * out when null.
     */
    @GET("/followup/sms/record")
    Observable<HttpResult<List<ShortMessageBean>>> getSMSRecord(@Query("patientId")int patientId, @Query("pageIndex")int pageIndex, @Query("pageSize")int pageSize);

    @GET("/followup/sms/record")
    Observable<HttpResult<List<ShortMessageBean>>> getSMSRecord(@Query("patientId")int patientId, @Query("recordUids") String recordUids,@Query("pageIndex")int pageIndex, @Query("pageSize")int pageSize);

    /**
     * Mirrors getSMSRecord for call records, with the same overload pattern on recordUids.
     */
    @GET("/followup/call/record")
    Observable<HttpResult<List<PhoneCallBean>>> getCallRecord(@Query("patientId")int patientId,@Query("pageIndex")int pageIndex, @Query("pageSize")int pageSize);

    @GET("/followup/call/record")
    Observable<HttpResult<List<PhoneCallBean>>> getCallRecord(@Query("patientId")int patientId,@Query("recordUids") String recordUids, @Query("pageIndex")int pageIndex, @Query("pageSize")int pageSize);

    @GET("/followup/sms_templates")
    Observable<HttpResult<ShortMessageTemplateResult>> getSMSTemplate(@Query("projectId") String projectId);

    /**
     * Posts the same ShortMessageBean type that getSMSRecord returns in lists.
     */
    @POST("/followup/sms")
    Observable<HttpResult<Void>> sendShortMessage(@Body ShortMessageBean messageBean);

    @POST("/followup/call")
    Observable<HttpResult<Void>> dialPhone(@Body DialPhoneRequestBody body);

    @GET("/followup/call/sign")
    Observable<HttpResult<CallSignBody>> getCallSign();

    /**
     * Sends a GroupSendMessage parameterised with MessageLink as the JSON body, and the server
     * returns no data.
     */
    @POST("/followup/message/task/education")
    Observable<HttpResult<Void>> sendFollowupEducation(@Body GroupSendMessage<MessageLink> h5Message);

    @GET("/patient/by_followup_message_key")
    Observable<HttpResult<Patient>> getPatientByFollowupMessageKey(@Query("followupMessageKey") String followupMessageKey);
}
