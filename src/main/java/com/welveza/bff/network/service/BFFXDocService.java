/*
 * Declares Retrofit endpoints for PPT courseware. They cover starting a PPT transform from a
 * CreateCoursewareBean, looking up a transform task by taskId, reading a courseware's detail and
 * its recording config as a CourseBean, and checking whether media can be deleted. Each returns an
 * RxJava Observable of HttpResult sent on subscribe.
 */
package com.welveza.bff.network.service;

import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.xDoc.CourseDeletePreCheckResult;
import com.welveza.bff.module.xDoc.CourseDetail;
import com.welveza.bff.module.xDoc.CourseTransformResult;
import com.welveza.bff.module.xDoc.CourseTransformTaskDetail;
import com.welveza.bff.module.xDoc.CreateCoursewareBean;
import com.welveza.bff.network.HttpResult;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * In getCourseDetail the coursewareId fills the {coursewareId} path segment. courseDeletePreCheck
 * passes a String array, which Retrofit sends as one repeated mediaIds query pair for each
 * element, so an array of three ids yields three mediaIds values.
 */
public interface BFFXDocService {
    /**
     * 获取ppt课件详情
     */
    @GET("/portal-api/v2021/xdoc/courseware/{coursewareId}/transform_ppt")
    Observable<HttpResult<CourseDetail>> getCourseDetail(@Path("coursewareId") String coursewareId);

    /**
     * 转换状态接口
     */
    @GET("/portal-api/v2021/xdoc/courseware/transform/task")
    Observable<HttpResult<CourseTransformTaskDetail>> getCourseTransformById(@Query("taskId") String taskId);

    /**
     * ppt转换接口
     */
    @POST("/portal-api/v2021/xdoc/courseware/ppt_template/transform")
    Observable<HttpResult<CourseTransformResult>> pptTransform(@Body CreateCoursewareBean body);

    /**
     * 获取课程录制配置
     */
    @GET("/portal-api/v2021/xdoc/courseware/record_config")
    Observable<HttpResult<CourseBean>> getRecordConfig(@Query("projectId") String projectId, @Query("coursewareId") String coursewareId);

    /**
     * 删除PPT前置检查
     */
    @GET("/portal-api/v2021/xdoc/courseware/pre_delete_check")
    Observable<HttpResult<CourseDeletePreCheckResult>> courseDeletePreCheck(@Query("mediaIds") String[] ids);
}
