/*
 * Holds one lazily built MedChartHttpService proxy, from the services package, for
 * AppUrls.FOLLOWUP_NEW2. It is laid out like MedChartHttpClient but has its own cached field, lock
 * and OkHttpClient, so the two never share connections or instances. The first call to
 * getServiceInstance builds a client with 30 s read and 20 s write timeouts and a header
 * interceptor. It wraps that client in Retrofit with RxJava and Gson support and caches the
 * resulting proxy.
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

public class MedChartHttpClientNew {

    /**
     * The unlocked volatile read lets later callers skip synchronisation; the second null check
     * under the class lock stops a racing thread from building another proxy.
     */
    private static volatile com.welveza.followup.http.services.MedChartHttpService httpService;
    public static com.welveza.followup.http.services.MedChartHttpService getServiceInstance() {
        if (httpService == null) {
            synchronized (MedChartHttpClientNew.class) {
                if (httpService == null) {
                    httpService = createRxService(com.welveza.followup.http.services.MedChartHttpService.class, AppUrls.FOLLOWUP_NEW2);
                }
            }
        }
        return httpService;
    }


    /**
     * Makes a new OkHttpClient on every call, but getServiceInstance calls it at most once, which
     * keeps this proxy on a single client.
     */
    private static <T> T createRxService(Class<T> service, String baseUrl) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        // Identity values are resolved when each request is sent, including a fresh PhoneInfoUtils
        // lookup for the app version.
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

        // Throws IllegalArgumentException if FOLLOWUP_NEW2 has a path that does not end in '/'.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(builder.build())
                .build();
        return retrofit.create(service);
    }
}
