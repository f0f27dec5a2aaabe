/*
 * Builds an OkHttpClient whose single interceptor sets the user's security id, user agent and
 * token on every request. The values are read from UserCenterUtil for each request, and header
 * replaces any value of that name already on it.
 */
package com.welveza.utils.glideUtil;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.obleren.base.utils.UserCenterUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GlideOkHttpClient {

    public static OkHttpClient create() {
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            request = request.newBuilder()
                    .header("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()))
                    .header("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()))
                    .header("X-User-Token", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()))
                    .build();
            return chain.proceed(request);
        }).build();
    }
}
