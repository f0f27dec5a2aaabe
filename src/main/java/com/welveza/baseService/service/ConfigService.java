/*
 * Declares Retrofit calls for project configuration, each keyed by projectId and returning an
 * RxJava Observable of HttpResult that sends its request when subscribed. The paths begin with a
 * slash, so Retrofit resolves them from the host root of the base URL.
 */
package com.welveza.baseService.service;

import com.welveza.baseService.model.config.TabConfigure;
import com.welveza.baseService.operator.HttpResult;
import com.welveza.bff.module.project.config.PatientProjectConfig;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ConfigService {
    @GET("/xsl/medclip_plus/patient_home")
    Observable<HttpResult<TabConfigure>> getPatientHome(@Query("projectId") String projectId);

    @GET("/component/form/patient/meta")
    Observable<HttpResult<PatientProjectConfig>> getPatientConfig(@Query("projectId") String projectId,
                                                                  @Query("scene") String scene);

}
