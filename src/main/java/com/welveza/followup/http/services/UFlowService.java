/*
 * Declares the Retrofit interface for the follow-up flow endpoints under a project. It covers four
 * calls: read the flow definitions for a patient, create a flow from a definition key, fetch one
 * flow's detail, and open a phase of it. Each call returns an RxJava Observable of HttpResult, so
 * a request is made only when a caller subscribes.
 */
package com.welveza.followup.http.services;

import com.google.gson.JsonObject;
import com.welveza.followup.http.HttpResult;
import com.welveza.followup.serverOrder.model.OrderFlowDetail;
import com.welveza.followup.serverOrder.model.ProjectFollowupFlow;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UFlowService {
    @GET("/v2020/project/{projectId}/scenario/follow_up/flow_definitions")
    Observable<HttpResult<ProjectFollowupFlow>> getfollowupFlow(@Path("projectId") String projectId, @Query("patientId") String patientId);

    /**
     * The flowKey path segment picks which definition the flow is created from, and the JSON body
     * is sent as given.
     */
    @POST("/v2020/project/{projectId}/scenario/follow_up/flow_definitions/{flowKey}")
    Observable<HttpResult<Void>> createFollowupFLow(@Path("projectId") String projectId, @Path("flowKey") String flowKey, @Query("patientId") String patientId, @Body JsonObject body);

    @GET("/v2020/project/{projectId}/scenario/follow_up/flow/{flowId}")
    Observable<HttpResult<OrderFlowDetail>> getOrderDetail(@Path("projectId") String projectId, @Path("flowId") String flowId);

    @POST("/v2020/project/{projectId}/scenario/follow_up/flow/{flowId}/phase")
    Observable<HttpResult<String>> openPhase(@Path("projectId") String projectId, @Path("flowId") String flowId, @Query("phaseKey") String phaseKey);

}
