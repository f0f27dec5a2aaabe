/*
 * Retrofit endpoints for the courseware library. Every call except the pre-delete check POSTs a
 * fastjson JSONObject whose keys the caller builds, so the request shape is not fixed here. The
 * pre-delete check is a GET with query parameters and returns a typed result.
 */
package com.seltetro.http.services;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.DocLibraryInfo;
import com.seltetro.patient.model.DocLinkInfo;
import com.seltetro.patient.model.DocTagInfo;
import com.welveza.bff.module.xDoc.CourseDeletePreCheckResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 课件库相关接口
 */

public interface DocLibraryService {

    /**
     * 查询课件列表
     * @return List<DocLibraryInfo>
     */
    @POST("/doc/list")
    Observable<HttpResult<List<DocLibraryInfo>>> getDocList(@Body JSONObject params);

    @POST("/doc/collect")
    Observable<HttpResult<JSONObject>> collect(@Body JSONObject params);

    @POST("/doc/delete")
    Observable<HttpResult<JSONObject>> delete(@Body JSONObject params);

    /**
     * 课件库可复制到项目列表
     */
    @POST("/doc/class")
    Observable<HttpResult<List<DocTagInfo>>> getDocTag(@Body JSONObject params);

    /**
     * 课件上传
     */
    @POST("/doc/upload")
    Observable<HttpResult<JSONObject>> uploadDoc(@Body JSONObject param);

    /**
     * 查询跳转文档列表
     * @return List<DocLinkInfo>
     */
    @POST("/doc/links")
    Observable<HttpResult<List<DocLinkInfo>>> getLinks(@Body JSONObject docId);

    /**
     * Retrofit sends the long array as one docIds parameter per element, e.g. {3, 7} becomes
     * docIds=3&docIds=7. An empty array adds no docIds key, and projectId follows as its own
     * parameter.
     */
    @GET("/doc/pre_delete_check")
    Observable<HttpResult<CourseDeletePreCheckResult>> deletePrecheck(@Query("docIds") long[] docIds, @Query("projectId") String projectId);
}
