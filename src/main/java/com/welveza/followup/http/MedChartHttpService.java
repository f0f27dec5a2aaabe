/*
 * Retrofit declaration of MedChart endpoints for quick replies, the message-notice switch, patient
 * checks and follow-up form lists. Each returns an Observable of MedChartHttpJsonResult for the
 * MedChart operators to unwrap. Relative paths resolve against the base URL of whichever Retrofit
 * instance creates the proxy.
 */
package com.welveza.followup.http;

import com.welveza.followup.domain.FollowupPatientChart;
import com.welveza.followup.domain.QuickReplyItem;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface MedChartHttpService {


    @GET("quickreply/replyInfos")
    Observable<MedChartHttpJsonResult<List<QuickReplyItem>>> getQuickReplyList();

    /**
     * The int is substituted into the path, e.g. 1 gives my/setMsgSwitchOn/1. The raw result type
     * suits MedChartHttpResponseWithoutDataOperator.
     */
    @POST("my/setMsgSwitchOn/{pushStatus}")
    Observable<MedChartHttpJsonResult> setFollowupMessageNotice(@Path("pushStatus") int pushStatu);

    @POST("my/msgSwitchOn")
    Observable<MedChartHttpJsonResult<Integer>> getFollowupMessageNotice();

    /**
     * type becomes the last path segment and is URL-encoded; Gson serialises the map as a JSON
     * object body.
     */
    @POST("quickreply/{type}")
    Observable<MedChartHttpJsonResult> updateQuickReply(@Path("type") String type,
                                       @Body HashMap<String, String> createQuickReplyDTO);

    @POST("quickreply/deleteFastReply/{quickReplyId}")
    Observable<MedChartHttpJsonResult> deleteQuickReplyById(@Path("quickReplyId") int id);

    /**
     * The map is sent as a flat JSON object of string pairs; the payload is a single string.
     */
    @POST("medicalRecord/checkPatient")
    Observable<MedChartHttpJsonResult<String>> checkPatient(@Body HashMap<String, String> params);

    //随访
    @POST("form/patientFormListV2")
    Observable<MedChartHttpJsonResult<List<FollowupPatientChart>>> getPatientFormListV2(@Body HashMap<String,String> createQuickReplyDTO);
}
