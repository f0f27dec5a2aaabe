package com.welveza.bff.network.service;

import com.welveza.bff.module.user.UserAuthInfo;
import com.welveza.bff.network.HttpResult;

import retrofit2.http.GET;
import rx.Observable;

/**
 * The signed-in user's identity state.
 */
public interface BFFUserService {

    @GET("/common-bff/user-auth/user/auth/info")
    Observable<HttpResult<UserAuthInfo>> getUserAuthInfo();
}
