/*
 * Lazily creates and caches one MedChartHttpService proxy, from the services package, bound to
 * AppUrls.FOLLOWUP_NEW. Unlike HttpClient, the OkHttpClient is built inside createRxService, so
 * this proxy has a client of its own. Its interceptor sends sessionKey, client type and app
 * version headers alongside the user-center headers. It takes both sessionKey and X-User-Token
 * from UserSystemUtil rather than UserCenterUtil.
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

public class MedChartHttpClient {

    /**
     * Volatile for the double-checked locking in getServiceInstance; the lock is this class, so it
     * does not contend with the other MedChart clients or HttpClient.
     */
    private static volatile com.welveza.followup.http.services.MedChartHttpService httpService;
    public static com.welveza.followup.http.services.MedChartHttpService getServiceInstance() {
        if (httpService == null) {
            synchronized (MedChartHttpClient.class) {
                if (httpService == null) {
                    // Runs once, on the first call that finds the field null; every later call
                    // returns this proxy and its client.
                    httpService = createRxService(com.welveza.followup.http.services.MedChartHttpService.class, AppUrls.FOLLOWUP_NEW);
                }
            }
        }
        return httpService;
    }


    private static <T> T createRxService(Class<T> service, String baseUrl) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        // Read on each request, so a token that changes after login is used at once. sessionKey
        // and X-User-Token always carry the same value from UserSystemUtil.getUserToken().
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

        // A FOLLOWUP_NEW whose path lacks a trailing '/' makes the builder throw
        // IllegalArgumentException.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(builder.build())
                .build();
        return retrofit.create(service);
    }
}
