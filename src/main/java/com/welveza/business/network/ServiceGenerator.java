/*
 * Builds a Retrofit service of the requested interface type for a given host. An OkHttp client is
 * set up with read and write timeouts, then with an interceptor that adds device, app and user
 * headers to each request, then with a logging interceptor. Retrofit uses that client with an
 * RxJava call adapter and a Gson converter. Each call builds a fresh client, so callers that want
 * one shared instance must cache the result, as `BusinessHttpClient` does.
 */
package com.welveza.business.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;

import com.obleren.base.utils.NetworkUtil;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.ScreenUtil;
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

public class ServiceGenerator {

    public static <T> T createRxService(final Context context, Class<T> serviceClass,
            String host) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Reads may wait 60 seconds and writes 20; the connect timeout keeps OkHttp's default.
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        // The interceptor runs for every request, so values such as the wifi state and network
        // type are read again each time a request is sent.
        builder.addInterceptor(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                // `header` replaces any existing value with the same name, so a header added by
                // the user-center step would overwrite a statistics header that shares its name.
                assembleStatisticsHeaders(builder, context);
                assembleUserCenterHeaders(builder, context);
                return chain.proceed(builder.build());
            }
        });
        // Only a debuggable build logs, at BODY level, which prints every call's headers and full
        // bodies.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // add logging as last interceptor
        builder.addInterceptor(interceptor);


        // Retrofit rejects a base URL that does not end in a slash, so `host` must end with one or
        // this build throws.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(host)
                .client(builder.build())
                .build();
        return retrofit.create(serviceClass);

    }

    private static void assembleStatisticsHeaders(Request.Builder builder, Context context) {
        builder.header("appName", PackageUtil.getAppName(context));
        builder.header("appVersion", PackageUtil.getAppVersion(context));
        // OkHttp throws when a header value is null, so each utility used here must return a
        // non-null string or the request fails in the interceptor.
        builder.header("IP", NetworkUtil.getIPAddress(true));
        builder.header("os", "Android");
        builder.header("wifi", String.valueOf(NetworkUtil.isWifi(context)));
        builder.header("model", Build.MODEL);
        builder.header("screenHeight", String.valueOf(ScreenUtil.getScreenHeight(context)));
        builder.header("networkType", NetworkUtil.getNetworkType(context));
        builder.header("screenWidth", String.valueOf(ScreenUtil.getScreenWidth(context)));
        // The carrier name is converted with `String.valueOf`, so a null name is sent as the text
        // null, and then URI-encoded so non-ASCII characters, which OkHttp rejects in header
        // values, are sent as percent escapes.
        builder.header("carrier", Uri.encode(String.valueOf(NetworkUtil.getCarrierName(context))));
        builder.header("osVersion", Build.VERSION.RELEASE);
        builder.header("manufacturer", Build.MANUFACTURER);
    }

    /**
     * These headers are applied after the statistics headers on every request, carrying the
     * security id, user agent, user token and trace id from the user-center helpers.
     */
    private static void assembleUserCenterHeaders(Request.Builder builder, Context context) {
        builder.header("X-Security-Id", UserCenterUtil.getSecurityId(context));
        builder.header("X-User-Agent", UserCenterUtil.getUserAgent(context));
        builder.header("X-User-Token", UserCenterUtil.getUserToken(context));
        builder.header("X-Trace-Id", UserCenterUtil.getTraceId());
        // The same fixed value is sent in the `token` header on every request.
        String token = "YOUR_API_TOKEN";
        builder.header("token", token);
    }
}
