/*
 * Declares the Retrofit HTTP endpoints the business module calls: project structure, membership
 * and status, live course configuration and lifecycle, recording course lists with generation and
 * deletion, whitelist checks and a project information lookup. Each method maps to one request.
 * @Query arguments become query-string pairs under the annotation's name, @Path arguments are
 * substituted into the braces of the URL, and @Body objects are serialized as the request body by
 * the converter configured on the Retrofit instance. Every method returns an rx Observable. Most
 * wrap their payload in HttpResult, but the membership check and the project information lookup
 * deliver their bodies unwrapped.
 */
package com.welveza.business.network.service;

import com.google.gson.JsonObject;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.live.CourseList;
import com.welveza.business.module.CourseTemplateBean;
import com.welveza.business.module.CreateGenerateCourse;
import com.welveza.business.module.FolderInfo;
import com.welveza.business.module.ListData;
import com.welveza.business.module.LiveCourse;
import com.welveza.business.module.LiveCoursesConfig;
import com.welveza.business.module.ProjectInfo;
import com.welveza.business.module.ProjectStatusInfo;
import com.welveza.business.module.SpeakerDetails;
import com.welveza.business.module.StartLiveInfo;
import com.welveza.business.module.UserInProjectInfo;
import com.welveza.business.module.VideoLibraryBean;
import com.welveza.business.module.VideoRePlayInfo;
import com.welveza.business.module.WhitelistPatient;
import com.welveza.business.network.HttpResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Wire names come from the annotations, not from the Java parameter names, so they differ in
 * places. The live course list sends snake_case project_id with pagination_index and
 * pagination_size, the recording calls send projectId as projectUid, the button whitelist sends
 * buttonUid as buttonId, and getProjectStatus binds its argument named project to {projectId}.
 * Every path starts with a slash, which Retrofit resolves against the host root, dropping any path
 * segment of the base URL. The two getCourseTemplateList overloads hit the same path, and the
 * second only adds libraryType.
 */
public interface BusinessService {
    // 查询项目结构
    @GET("/api/business/medclips/folder")
    Observable<HttpResult<FolderInfo>> getFolderInfo(
            @Query("projectId") String projectId);

    /**
     * Takes no arguments and returns a list of ProjectInfo, the same type that
     * BusinessSharedPreference caches per user as JSON.
     */
    @GET("/api/business/medclips/entry")
    Observable<HttpResult<List<ProjectInfo>>> getProjectInfos();

    // 用户是否在项目中
    @GET("/api/business/project/user-in-project")
    Observable<UserInProjectInfo> getUserInProject(
            @Query("projectId") String projectId);

    // 查询项目当前状态
    @GET("/api/business/project/detail/{projectId}")
    Observable<HttpResult<ProjectStatusInfo>> getProjectStatus(
            @Path("projectId") String project);

    // 直播配置查询
    @GET("/api/live-courses/config/{projectId}")
    Observable<HttpResult<LiveCoursesConfig>> getLiveCoursesConfig(
            @Path("projectId") String projectId);

    // 课程保存
    @POST("/api/live-courses/save")
    Observable<HttpResult<JsonObject>> saveLiveCourse(
            @Body LiveCourse liveCourse);

    // 直播取消
    @POST("/api/live-courses/cancel/{courseId}")
    Observable<HttpResult<Void>> cancelLiveCourse(
            @Path("courseId") String courseId);

    // 直播详情
    @GET("/api/live-courses/detail/{courseId}")
    Observable<HttpResult<LiveCourse>> getliveCourse(
            @Path("courseId") String courseId);

    // 查询讲者的直播信息
    @GET("/api/live-courses/speaker/check")
    Observable<HttpResult<SpeakerDetails>> checkSpeakerLiveCourses(
            @Query("projectId") String projectId,
            @Query("courseId") String courseId);

    // 邀请卡详情
    @GET("/api/live-courses/invite-card/{courseId}")
    Observable<HttpResult<LiveCourse>> getInviteCard(
            @Path("courseId") String courseId);

    // 查询直播记录
    @GET("/api/live-courses/my-client")
    Observable<HttpResult<ListData<LiveCourse>>> getLiveCourseList(
            @Query("project_id") String projectId,
            @Query("pagination_index") int page,
            @Query("pagination_size") int size);

    // 获取课程回放
    @GET("/api/live-courses/replay/{courseId}")
    Observable<HttpResult<List<VideoRePlayInfo>>> getVideoRePlayInfo(
            @Path("courseId") String courseId);

    // 获取直播所需要的参数
    @GET("/api/live-courses/liveroom-params/{courseId}")
    Observable<HttpResult<StartLiveInfo>> getStartLiveInfo(
            @Path("courseId") String courseId);

    // 查询录课入口信息
    @GET("/api/recording/entry-info")
    Observable<HttpResult<VideoLibraryBean>> getVideoLibraryBean(
            @Query("projectUid") String projectId,
            @Query("contextId") String contextId,
            @Query("contextType") String contextType);


    // 查询课程列表
    @GET("/api/recording/ppt-list")
    Observable<HttpResult<CourseList>> getCourseList(
            @Query("projectUid") String projectId,
            @Query("patientId") String patientId);

    // 查询课程列表
    @GET("/api/recording/need-patient/ppt-list")
    Observable<HttpResult<List<CourseTemplateBean>>> getCourseTemplateList(
            @Query("projectUid") String projectId);

    // 查询课程列表
    @GET("/api/recording/need-patient/ppt-list")
    Observable<HttpResult<List<CourseTemplateBean>>> getCourseTemplateList(
            @Query("projectUid") String projectId,
            @Query("libraryType") String libraryType);

    // 创建课程
    @POST("/api/recording/generate-doctor-ppt")
    Observable<HttpResult<CourseBean>> createGenerateCourse(
            @Body CreateGenerateCourse course);

    // 删除课程
    @DELETE("/api/recording/doctor-ppt")
    Observable<HttpResult<JsonObject>> deleteGenerateCourse(
            @Query("pptUid") String pptUid,
            @Query("projectId") String projectId);

    /**
     * 录课唤起直播时验证白名单
     */
    @GET("/api/whitelist/button")
    Observable<HttpResult<WhitelistPatient>> getWhitelistButton(
            @Query("projectId") String projectId,
            @Query("buttonId") String buttonUid);

    /**
     * 创建课程时验证白名单
     */
    @GET("/api/whitelist/patient")
    Observable<HttpResult<WhitelistPatient>> getWhitelistPatient(
            @Query("projectId") String projectId);

    /**
     * 获取dr信息
     */
    @GET("/api/sanhome/project-info")
    Observable<JsonObject> getDRInfomation(

    );

}
