/*
 * Retrofit interface declaring the quick-reply, patient form, message notice and patient check
 * endpoints. Each method returns an RxJava Observable of MedChartHttpJsonResult envelopes,
 * resolved against the base URL of the Retrofit instance that creates it. Typed results suit
 * MedChartHttpResponseOperator, while raw ones suit MedChartHttpResponseWithoutDataOperator, which
 * only reports success.
 */
package com.drarorel.dossier.http;

import com.welveza.followup.domain.FollowupPatientChart;
import com.welveza.followup.domain.QuickReplyItem;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Path values such as type, quickReplyId and pushStatus are substituted into the relative URL.
 * HashMap bodies are serialized by whatever converter the Retrofit instance registers. No request
 * is sent until the Observable is subscribed.
 */
public interface MedChartHttpService {

    /**
     * 获取快捷回复列表
     */
    @GET("quickreply/replyInfos")
    Observable<MedChartHttpJsonResult<List<QuickReplyItem>>> getQuickReplyList();

    /**
     * 提交快捷回复，type 为请求路径中的操作类型
     */
    @POST("quickreply/{type}")
    Observable<MedChartHttpJsonResult> updateQuickReply(@Path("type") String type,
                                                        @Body HashMap<String, String> map);

    /**
     * 删除快捷回复
     */
    @POST("quickreply/deleteFastReply/{quickReplyId}")
    Observable<MedChartHttpJsonResult> deleteQuickReplyById(@Path("quickReplyId") int quickReplyId);

    /**
     * 患者表单列表
     */
    @POST("form/patientFormListV2")
    Observable<MedChartHttpJsonResult<List<FollowupPatientChart>>> getPatientFormListV2(@Body HashMap<String, String> map);

    /**
     * 获取消息通知开关状态
     */
    @POST("my/msgSwitchOn")
    Observable<MedChartHttpJsonResult<Integer>> getFollowupMessageNotice();

    /**
     * 设置消息通知开关状态
     */
    @POST("my/setMsgSwitchOn/{pushStatus}")
    Observable<MedChartHttpJsonResult> setFollowupMessageNotice(@Path("pushStatus") int pushStatus);

    /**
     * 校验患者信息
     */
    @POST("medicalRecord/checkPatient")
    Observable<MedChartHttpJsonResult<String>> checkPatient(@Body HashMap<String, String> map);

}
