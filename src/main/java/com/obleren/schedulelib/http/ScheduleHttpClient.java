/*
 * Builds a Retrofit proxy for a given service interface on top of a fresh OkHttp client. That
 * client's first interceptor stamps user-center headers onto every request, and its second logs
 * traffic. Responses are parsed with Gson, and calls are exposed as RxJava Observables. Every call
 * to createRxService builds a new client and Retrofit instance.
 */
package com.obleren.schedulelib.http;

import android.content.Context;

import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * HttpClientFactory for schedule service.
 */
public class ScheduleHttpClient {

    public static <T> T createRxService(final Context context, final Class<T> clazz, String baseUrl) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Reads may wait 30 seconds and writes 20; the connect timeout keeps OkHttp's default.
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder();
                // Header values are read from the context on each request, so they reflect the
                // state at send time rather than when the service was created.
                assembleUserCenterHeaders(requestBuilder, context);
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BASIC keeps the user token and security id headers out of the log
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Because it is added after the header interceptor, the logger sees requests that already
        // carry those headers.
        httpClientBuilder.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .build();
        // The returned proxy implements clazz's annotated methods against baseUrl.
        return retrofit.create(clazz);
    }

    /**
     * header() replaces any existing value of the same name instead of appending a second one.
     */
    private static void assembleUserCenterHeaders(Request.Builder requestBuilder, Context context) {
        requestBuilder.header("appVersion", PackageUtil.getAppVersion(context));
        requestBuilder.header("X-Security-Id", UserCenterUtil.getSecurityId(context));
        requestBuilder.header("X-User-Agent", UserCenterUtil.getUserAgent(context));
        requestBuilder.header("X-User-Token", UserCenterUtil.getUserToken(context));
        requestBuilder.header("X-Trace-Id", UserCenterUtil.getTraceId());
    }
}
