/*
 * Supplies a single cached MedChartHttpService proxy, from the services package, aimed at
 * AppUrls.FOLLOWUP_SOLUTION. The first getServiceInstance call builds a private OkHttpClient whose
 * interceptor adds JSON content type, session, client and user-center headers. That client is
 * wired into Retrofit with an RxJava call adapter and a Gson converter, and the proxy is stored in
 * a volatile field. Requests from this proxy share no connections with MedChartHttpClient,
 * MedChartHttpClientNew or HttpClient.
 */
package com.welveza.followup.http;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.utils.AppUrls;
import com.welveza.followup.utils.PhoneInfoUtils;
import com.welveza.followup.utils.UserSystemUtil;
import com.obleren.base.utils.UserCenterUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MedChartHttpClientSolution {

    /**
     * Written once under the lock on this class; volatile so readers outside the lock never see a
     * half-built proxy.
     */
    private static volatile com.welveza.followup.http.services.MedChartHttpService httpService;
    public static com.welveza.followup.http.services.MedChartHttpService getServiceInstance() {
        if (httpService == null) {
            synchronized (MedChartHttpClientSolution.class) {
                if (httpService == null) {
                    // The base URL is read only here, so the proxy keeps whatever
                    // FOLLOWUP_SOLUTION held on first use.
                    httpService = createRxService(com.welveza.followup.http.services.MedChartHttpService.class, AppUrls.FOLLOWUP_SOLUTION);
                }
            }
        }
        return httpService;
    }


    private static <T> T createRxService(Class<T> service, String baseUrl) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        // Headers are computed per request; the token from UserSystemUtil fills both the
        // sessionKey and X-User-Token headers, and clientType is always "android".
        builder.addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            request.addHeader("Content-Type", "application/json");
            request.addHeader("sessionKey", UserSystemUtil.getUserToken());
            request.addHeader("clientType", "android");
            request.addHeader("clientVer", PhoneInfoUtils.getInstance(XSLApplicationLike.getInstance()).getAppVersionNum());
            // USER CENTER
            request.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));
            request.addHeader("X-Trace-Id", UserCenterUtil.getTraceId());
            request.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
            request.addHeader("X-User-Token", UserSystemUtil.getUserToken());
            return chain.proceed(request.build());
        });

        // The RxJava adapter is what lets the interface return Observables; a FOLLOWUP_SOLUTION
        // path without a trailing '/' makes this builder throw.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(builder.build())
                .build();
        return retrofit.create(service);
    }
}
