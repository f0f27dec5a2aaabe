/*
 * Retrofit declarations for template selection and flow status: listing all or user-chosen
 * templates, a project's chosen templates, removing a chosen template, checking flow completion
 * and counting tasks.
 */
package com.seltetro.http.services;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.template.Template;

import java.util.List;
import java.util.Map;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface TemplateService {

    /**
     * Uses the same single-segment path shape as getProjectTemplates; only the HTTP method tells
     * the two apart.
     */
    @DELETE("/v1/template/choose/user/{templateId}")
    Observable<HttpResult<JSONObject>> removeSelectedTemplates(@Path("templateId") String templateId);

    @GET("/v1/flow/instance/{flowId}/completion")
    Observable<HttpResult<Boolean>> isFlowCompletion(@Path("flowId") String flowId);

    @GET("/v1/flow/tasks/total")
    Observable<HttpResult<Map<String, Integer>>> getTotalTasks( @Query("funcWindow")String funcWindow,
                                                                @Query("containerId")String containerId);

    @GET("/v1/template/choose/user/{projectId}")
    Observable<HttpResult<List<Template>>> getProjectTemplates(@Path("projectId")String projectId);

    /**
     * The fixed filter query is part of the relative URL, so every call sends
     * "filter=apply_to:patient" after the from and size path values.
     */
    @GET("/v1/templates/{from}/{size}?filter=apply_to:patient")
    Observable<HttpResult<List<Template>>> getAllTemplates(@Path("from")int from, @Path("size")int size);
    /**
     * Applies the same fixed filter to the user-chosen templates, with offset and size in the
     * path.
     */
    @GET("/v1/template/choose/user/{from}/{size}?filter=apply_to:patient")
    Observable<HttpResult<List<Template>>> getCustomTemplates(@Path("from")int from, @Path("size")int size);
}
