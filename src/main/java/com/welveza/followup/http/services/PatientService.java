/*
 * Retrofit endpoints for patient follow-up work: message history, sending single and group
 * messages, read marks, follow-up modules, communication records, referral and prescription
 * pre-checks, inquiry details and QR codes. The two sendMessage overloads differ only in body
 * type: a com.welveza.followup.send.Message goes to /content/message, and a SendMessageBody goes
 * to /followup/message. Every path starts with "/", so it resolves from the host root of the base
 * URL. Responses are HttpResult wrappers delivered through RxJava Observables.
 */
package com.welveza.followup.http.services;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.models.user.User;
import com.welveza.followup.domain.ChatSentMessageResult;
import com.welveza.followup.domain.FollowupModulesResult;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.followupChatPlus.followupChatMessage.InquiryDetailBean;
import com.welveza.followup.form.entry.SendMessageEntry;
import com.welveza.followup.http.HttpResult;
import com.welveza.baseService.model.followup.CommunicationRecordContent;
import com.welveza.followup.model.InquiryPreCheckBean;
import com.welveza.followup.model.PatientInfo;
import com.welveza.followup.receive.Message;
import com.welveza.followup.send.SendMessageBody;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The path templates embed fixed prefixes around the String parameters: patient "p1", type "1", id
 * "500" and pageSize "20" give /content/notes/p1/operator_1/max_500/20.
 */
public interface PatientService {

    /**
     * projectId fills the path segment, and the response is the list of PatientInfo for that
     * project.
     */
    @GET("/patient/project/{projectId}")
    Observable<HttpResult<List<PatientInfo>>> getPatientList4Project(@Path("projectId") String projectId);

    /**
     * 获取历史消息列表
     */
    @GET("/content/notes/{patientId}/operator_{type}/max_{id}/{pageSize}")
    Observable<HttpResult<List<Message>>> fetchMessageList(@Path("patientId") String patientId, @Path("type") String type, @Path("id") String id, @Path("pageSize") String pageSize);

    /**
     * 获取历史消息列表
     */
    @GET("/followup/message/operator_{type}/max_{id}/{pageSize}")
    Observable<HttpResult<List<BaseFollowupChatMessage>>> fetchChatMessageList(@Path("type") String type, @Path("id") String id, @Path("pageSize") String pageSize, @Query("followupMessageKey") String followupMessageKey);

    /**
     * 发送消息
     */
    @POST("/content/message")
    Observable<HttpResult<ChatSentMessageResult>> sendMessage(@Body com.welveza.followup.send.Message content);

    /**
     * 发送消息
     */
    @POST("/followup/message")
    Observable<HttpResult<BaseFollowupChatMessage>> sendMessage(@Body SendMessageBody content);

    /**
     * 获取病人随访模块
     *
     * @param followupMessageKey 随访Key
     */
    @GET("/default/patient/followup/modules")
    Observable<HttpResult<FollowupModulesResult>> getNewFollowupModules(@Query("followupMessageKey") String followupMessageKey);

    /**
     * 已读
     */
    @PUT("/followup/message/read")
    Observable<HttpResult<JSONObject>> setRead(@Query("followupId") long followupId,
                                               @Query("messageId") long messageId,
                                               @Query("followupMessageKey") String followupMessageKey);

    /**
     * 获取病人随访模块
     */
    @GET("/default/patient/{patientId}/followup/modules")
    Observable<HttpResult<List<FollowupModulesResult>>> getFollowupModules(@Path("patientId") String patientId);

    /**
     * 交流记录
     */
    @GET("/content/communication_records/by_record_id")
    Observable<HttpResult<List<BaseFollowupChatMessage>>> getCommunicationRecord(@Query("patientId") String patientId, @Query("recordUid") String recordUid,
                                                                                 @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * groupId is a boxed Integer, and Retrofit leaves a null query value out of the URL.
     */
    @GET("/group/doctors/other")
    Observable<HttpResult<List<User>>> getGroupDoctor(@Query("groupId") Integer groupId);

    /**
     * Both path values are URL-encoded by Retrofit before they are inserted, and the record
     * content is the JSON body.
     */
    @POST("/v2/{funcWindow}/{containerId}/communication_content")
    Observable<HttpResult<String>> saveCommunicationRecord(@Path("funcWindow") String funcWindow, @Path("containerId") String containerId, @Body CommunicationRecordContent content);

    /**
     * QRcodeshareBody is not imported, so it resolves from this same package. A null groupId is
     * left out of the query.
     */
    @GET("/doctorfollowup/qrcodeshare")
    Observable<HttpResult<QRcodeshareBody>> getQrCodeShareUrl(@Query("projectId") String projectId, @Query("groupId") Integer groupId);

    /**
     * The body and the result use fastjson's JSONObject rather than Gson's, and the configured
     * converter decides how it is written.
     */
    @POST("/inquiry/referral_apply")
    Observable<HttpResult<JSONObject>> referralApply(@Body JSONObject json);

    /**
     * The referral pre-check is keyed only by followupMessageKey and returns the same
     * InquiryPreCheckBean shape as prescribeCheck.
     */
    @GET("/inquiry/referral_apply/pre_check")
    Observable<HttpResult<InquiryPreCheckBean>> preCheck(@Query("followupMessageKey") String followupMessageKey);

    /**
     * The prescribing pre-check also sends projectId alongside followupMessageKey.
     */
    @GET("/inquiry/prescribe/pre_check")
    Observable<HttpResult<InquiryPreCheckBean>> prescribeCheck(@Query("followupMessageKey") String followupMessageKey, @Query("projectId") String projectId);

    /**
     * QRCodeRequestBody also comes from this package, and the response data is a String.
     */
    @POST("/doctorfollowup/followupqrcode")
    Observable<HttpResult<String>> getQrCodeUrl(@Body QRCodeRequestBody body);

    /**
     * Inquiry details are looked up by followupMessageKey alone.
     */
    @GET("/inquiry/detail")
    Observable<HttpResult<InquiryDetailBean>> getInquiryDetail(@Query("followupMessageKey") String followupMessageKey);

    /**
     * 群发消息（和随访消息）
     */
    @POST("/content/message/group_send")
    Observable<HttpResult> sendMessages2Patients(@Body SendMessageEntry entry);
}
