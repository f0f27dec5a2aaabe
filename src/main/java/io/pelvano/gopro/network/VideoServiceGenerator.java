/*
 * Builds a Retrofit service in which every request carries device statistics headers and
 * user-center credentials. An interceptor copies each outgoing request and adds the headers just
 * before it is sent. The statistics headers and trace id are read again on every request, while
 * the security id, user agent and token are captured once when the service is created. Each call
 * builds its own OkHttpClient and Retrofit instance.
 */
package io.pelvano.gopro.network;

import android.content.Context;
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
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class VideoServiceGenerator {

    private static final long DEFAULT_READ_TIMEOUT = 30L;
    private static final long DEFAULT_WRITE_TIMEOUT = 20L;

    public static <T> T createRxService(final Context context, Class<T> tClass, String baseUrl, final String securityId, final String userAgent, final String userToken) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Reads wait up to 30 seconds and writes up to 20, while the connect timeout stays at
        // OkHttp's default.
        httpClient.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
        httpClient.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);

        // This is added before the logging interceptor, so the logged request is the one that
        // already has the headers.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                okhttp3.Request.Builder newBuilder = request.newBuilder();

                // 添加http headers内容. 包含后端统计数据的字段和用户中心认证的字段
                VideoServiceGenerator.assembleStatisticsHeaders(newBuilder, context);
                // Credentials are set after the statistics headers. header() replaces any existing
                // value with the same name, so a same-named header already on the request is
                // overwritten.
                VideoServiceGenerator.assembleUserCenterHeaders(newBuilder, context, securityId, userAgent, userToken);
                return chain.proceed(newBuilder.build());
            }
        });
        //打印请求日志，只输出请求行，避免认证头出现在日志中
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient.addInterceptor(loggingInterceptor);
        OkHttpClient client = httpClient.build();

        // Gson maps request bodies and replies into JsonObject or BaseResultBean, and the RxJava
        // adapter lets service methods return Observable.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(client)
                .build();
        return retrofit.create(tClass);
    }

    private static void assembleStatisticsHeaders(Request.Builder builder, Context context) {
        builder.header("appName", PackageUtil.getAppName(context));
        builder.header("appVersion", PackageUtil.getAppVersion(context));
        builder.header("IP", NetworkUtil.getIPAddress(true));
        builder.header("os", "Android");
        builder.header("wifi", String.valueOf(NetworkUtil.isWifi(context)));
        builder.header("model", Build.MODEL);
        builder.header("screenHeight", String.valueOf(ScreenUtil.getScreenHeight(context)));
        builder.header("networkType", NetworkUtil.getNetworkType(context));
        builder.header("screenWidth", String.valueOf(ScreenUtil.getScreenWidth(context)));
        // OkHttp rejects header values with characters outside printable ASCII, so the carrier
        // name is URI-encoded. String.valueOf turns a null name into the text null.
        builder.header("carrier", Uri.encode(String.valueOf(NetworkUtil.getCarrierName(context))));
        builder.header("osVersion", Build.VERSION.RELEASE);
        builder.header("manufacturer", Build.MANUFACTURER);
    }

    private static void assembleUserCenterHeaders(Request.Builder builder, Context context,  String securityId, String userAgent, String userToken) {
        builder.header("X-Security-Id", securityId);
        builder.header("X-User-Agent", userAgent);
        builder.header("X-User-Token", userToken);
        // The trace id is fetched for each request, unlike the three credentials captured by
        // createRxService.
        builder.header("X-Trace-Id", UserCenterUtil.getTraceId());
    }
}
