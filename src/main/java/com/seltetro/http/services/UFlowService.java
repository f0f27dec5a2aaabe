/*
 * Retrofit declarations for a project workflow service. A workflow is read by project uid, then
 * narrowed to a phase and a task by appending their ids to the path; a POST to that same
 * project/phase/task path modifies the task. Review to-dos and correlations are queried under
 * "/v1/review", and addTask initialises a task in a phase.
 */
package com.seltetro.http.services;

import com.google.gson.JsonObject;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.ProjectWorkflow;
import com.seltetro.patient.model.ProjectWorkflowPhase;
import com.seltetro.patient.model.ProjectWorkflowTodu;
import com.seltetro.patient.model.ReviewCorrelation;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UFlowService {

    @GET("/default/{projectUid}")
    Observable<HttpResult<ProjectWorkflow>> getProjectWorkflow(@Path("projectUid")String projectUid);

    /**
     * Appends the int phase id to the workflow path to read a single phase.
     */
    @GET("/default/{projectUid}/{phaseId}")
    Observable<HttpResult<ProjectWorkflowPhase>> getWorkflowPhaseList(@Path("projectUid") String projectUid, @Path("phaseId")int phaseId);

    @GET("/default/{projectUid}/{phaseId}/{taskId}")
    Observable<HttpResult<ProjectWorkflowTodu>> getWorkflowTodoList(@Path("projectUid") String projectUid, @Path("phaseId")int phaseId, @Path("taskId")int taskId);

    @GET("/v1/review/instance")
    Observable<HttpResult<ProjectWorkflowTodu>> getReviewTodoList(@Query("projectUid")String projectUid);

    /**
     * The raw Map body is serialized by the configured converter with whatever keys the caller
     * supplies. The reply is kept as a Gson JsonObject.
     */
    @POST("/default/{projectUid}/{phaseId}/{taskId}")
    Observable<HttpResult<JsonObject>> modifyTask(@Path("projectUid")String projectUid,
                                                  @Path("phaseId")int phaseId,
                                                  @Path("taskId")int taskId,
                                                  @Body Map params);
    /**
     * Both the object id and its type are query parameters; the type is a free string.
     */
    @GET("/v1/review/correlation")
    Observable<HttpResult<ReviewCorrelation>> getReviewCorrelation(@Query("reviewObjectId")int reviewObjectId,
                                                                    @Query("reviewObjectType")String reviewObjectType);

    /**
     * PUT with no body; phaseId and taskKey go into the path, and an Integer comes back inside the
     * envelope.
     */
    @PUT("/default/phase/{phaseId}/task/{taskKey}/init")
    Observable<HttpResult<Integer>> addTask(@Path("phaseId") int phaseId,
                                            @Path("taskKey") String taskKey);
}
