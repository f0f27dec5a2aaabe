/*
 * Retrofit declaration of one GET call that fetches, as an RxJava Observable, the
 * HttpResult-wrapped UserProjectAuthResult for a project id.
 */
package com.seltetro.http.services;

import com.drarorel.dossier.model.UserProjectAuthResult;
import com.seltetro.http.HttpResult;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

public interface CertService {

    @GET("/default/userCert/project/{projectId}")
    Observable<HttpResult<UserProjectAuthResult>> getUserCert(@Path("projectId") String projectId);
}
