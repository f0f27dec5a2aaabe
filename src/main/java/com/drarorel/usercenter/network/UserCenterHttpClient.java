package com.drarorel.usercenter.network;

import android.content.Context;

import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.usercenter.network.service.CreditsService;
import com.drarorel.usercenter.network.service.UserAccountService;
import com.obleren.base.utils.UserCenterUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the user centre (url.user_center) and the credits service (url.credits).
 * Every request carries the X-* user headers, read when it is sent.
 */
public class UserCenterHttpClient {
    private static final String KEY_USER_CENTER_URL = "url.user_center";

    private static UserAccountService userAccountService;
    private static CreditsService creditsService;

    public static UserAccountService getUserAccountServiceInstance(Context context) {
        if (userAccountService == null) {
            synchronized (UserCenterHttpClient.class) {
                if (userAccountService == null) {
                    String url = MedclipsPropertyUtil.getInstance().getProperties().getProperty(KEY_USER_CENTER_URL);
                    userAccountService = create(context, url, UserAccountService.class);
                }
            }
        }
        return userAccountService;
    }

    public static CreditsService getCreditsServicesInstance(Context context) {
        if (creditsService == null) {
            synchronized (UserCenterHttpClient.class) {
                if (creditsService == null) {
                    creditsService = create(context, MedclipsPropertyUtil.getInstance().getCreditsUrl(), CreditsService.class);
                }
            }
        }
        return creditsService;
    }

    private static <T> T create(Context context, String baseUrl, Class<T> serviceClass) {
        final Context appContext = context.getApplicationContext();
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    builder.header("X-Security-Id", UserCenterUtil.getSecurityId(appContext));
                    builder.header("X-Trace-Id", UserCenterUtil.getTraceId());
                    builder.header("X-User-Agent", UserCenterUtil.getUserAgent(appContext));
                    builder.header("X-User-Token", UserCenterUtil.getUserToken(appContext));
                    return chain.proceed(builder.build());
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(serviceClass);
    }
}
