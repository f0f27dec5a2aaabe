/*
 * Declares Retrofit endpoints for project configuration, each returning an RxJava Observable of an
 * HttpResult wrapper. The request is sent only when the Observable is subscribed, and it emits one
 * result or an error.
 */
package com.welveza.bff.network.service;

import com.welveza.bff.module.project.config.PatientProjectConfig;
import com.welveza.bff.module.project.config.ProjectConfigStatus;
import com.welveza.bff.network.HttpResult;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * In getPatientConfigByProjectId the int version is placed into the {version} path segment, so
 * version 2 gives a path ending in /meta/2, and projectUid is sent under the query key projectId.
 */
public interface BFFConfigService {

    /**
     * 获取患者端项目配置
     *
     * @param scene       场景
     * @param projectUid  云端项目id
     */
    @GET("/common-bff/user-auth/patient/proxy-config-center/meta/{version}")
    Observable<HttpResult<PatientProjectConfig>> getPatientConfigByProjectId(@Path("version") int version,
                                                                             @Query("projectId") String projectUid,
                                                                             @Query("scene") String scene);

    /**
     * 获取项目配置状态列表
     */
    @GET("/common-bff/user-auth/project/config/status")
    Observable<HttpResult<ProjectConfigStatus>> getStatusList(@Query("projectId") String projectUid,
                                                              @Query("configItems") String configItems);
}
