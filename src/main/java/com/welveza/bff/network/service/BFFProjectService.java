/*
 * Declares Retrofit endpoints for per-project settings: the face verification config, the
 * project's entry config and unread message totals. Each returns an RxJava Observable of
 * HttpResult that sends its request only when subscribed.
 */
package com.welveza.bff.network.service;

import com.welveza.bff.module.project.ProjectUnreadCountBean;
import com.welveza.bff.module.project.ProjectUnreadCountBody;
import com.welveza.bff.module.project.config.ProjectEntryConfig;
import com.welveza.bff.module.project.config.ProjectFaceConfig;
import com.welveza.bff.network.HttpResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The two config lookups send projectUid under the query key projectId, while
 * getProjectUnreadTotal posts a ProjectUnreadCountBody as JSON and gets back a list of per-project
 * unread counts.
 */
public interface BFFProjectService {

    /**
     * bff 获取人脸识别验证配置
     *
     * @param projectUid
     * @return
     */
    @GET("/common-bff/user-auth/project/face/verification/config")
    Observable<HttpResult<ProjectFaceConfig>> getFaceVerConfig(@Query("projectId") String projectUid);

    /**
     * 查询项目未读消息总数
     *
     * @return
     */
    @POST("/common-bff/user-auth/project/unread/total")
    Observable<HttpResult<List<ProjectUnreadCountBean>>> getProjectUnreadTotal(@Body ProjectUnreadCountBody countBody);


    /**
     * 获取项目准入配置
     */
    @GET("/common-bff/user-auth/project/entry/config")
    Observable<HttpResult<ProjectEntryConfig>> getEntryConfig(@Query("projectId") String projectUid);
}
