/*
 * Retrofit interface with a single GET to /default/userCert that returns the certificate list
 * wrapped in HttpResult as an RxJava Observable.
 */
package com.welveza.followup.http.services;

import com.welveza.followup.http.HttpResult;
import com.welveza.followup.model.CertBean;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

public interface CertService {

    //获取证书信息
    @GET("/default/userCert")
    Observable<HttpResult<List<CertBean>>> getUserCert();
}
