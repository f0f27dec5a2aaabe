package com.welveza.baseService.service;

import com.welveza.baseService.model.config.TodoModel;
import com.welveza.baseService.model.patient.Template;
import com.welveza.baseService.operator.HttpResult;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UFlowService {

    @GET("/v2020/project/{projectId}/scenario/patient")
    Observable<HttpResult<TodoModel>> getTodoList(@Path("projectId") String projectId, @Query("patientId") int patientId, @Query("phaseKey") String phaseKey);

    @GET("/v2020/project/{projectId}/scenario/patient/optional/_forms")
    Observable<HttpResult<List<Template>>> getForms(@Path("projectId") String projectId, @Query("patientId") int patientId, @Query("type") String type);

    /**
     * Uses the same path as the overload above but adds phaseKey; a null phaseKey or type is
     * omitted from the query.
     */
    @GET("/v2020/project/{projectId}/scenario/patient/optional/_forms")
    Observable<HttpResult<List<Template>>> getForms(@Path("projectId") String projectId,
                                                    @Query("patientId") int patientId,
                                                    @Query("type") String type,
                                                    @Query("phaseKey") String phaseKey);
}
