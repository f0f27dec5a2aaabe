/*
 * Builds one Retrofit implementation of MedChartHttpService for the follow-up base URL and hands
 * it out as a lazily created singleton shared across threads. createRxService sets up an OkHttp
 * client with a 30s read and 20s write timeout. Its interceptor stamps every request with a JSON
 * content type, the session token, client type and app version. Gson conversion and RxJava call
 * adaptation are then attached.
 */
package com.drarorel.dossier.http;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.AppUrls;
import com.welveza.followup.utils.PhoneInfoUtils;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class MedChartHttpClient {

    /**
     * volatile lets the double-checked lock publish a fully built service to other threads.
     */
    private static volatile MedChartHttpService httpService;

    public static MedChartHttpService getServiceInstance() {
        if (httpService == null) {
            synchronized (MedChartHttpClient.class) {
                // Rechecked under the lock so that two threads racing past the first check create
                // only one service.
                if (httpService == null) {
                    httpService = createRxService(MedChartHttpService.class, AppUrls.FOLLOWUP_NEW);
                }
            }
        }
        return httpService;
    }

    private static <T> T createRxService(final Class<T> clazz, String url) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        Interceptor interceptor = chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.addHeader("Content-Type", "application/json");
            // Header values are read for each request, so a new session token is picked up without
            // rebuilding the client; addHeader appends rather than replaces.
            requestBuilder.addHeader("sessionKey", UserSystemUtil.getUserToken());
            requestBuilder.addHeader("clientType", "android");
            requestBuilder.addHeader("clientVer", PhoneInfoUtils.getInstance(XSLApplicationLike.getInstance()).getAppVersionNum());
            Request request = requestBuilder.build();
            return chain.proceed(request);
        };
        builder.addInterceptor(interceptor);

        OkHttpClient okhttpClient = builder.build();
        // Retrofit rejects a base URL that does not end in "/", so AppUrls.FOLLOWUP_NEW must end
        // with one.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url)
                .client(okhttpClient)
                .build();
        return retrofit.create(clazz);
    }

}
