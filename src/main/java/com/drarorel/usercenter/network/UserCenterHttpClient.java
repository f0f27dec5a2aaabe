package com.drarorel.usercenter.network;

import android.content.Context;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.network.service.CreditsService;
import com.drarorel.usercenter.network.service.UserAccountService;
import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the user centre (url.user_center) and the credits service (url.credits),
 * both read from the app's URL settings.
 * Every request carries the X-* user headers, read when it is sent.
 */
public class UserCenterHttpClient {
    private static final String KEY_USER_CENTER_URL = "url.user_center";
    private static final String KEY_CREDITS_URL = "url.credits";

    private static Properties urls;

    private static UserAccountService userAccountService;
    private static CreditsService creditsService;

    public static UserAccountService getUserAccountServiceInstance(Context context) {
        if (userAccountService == null) {
            synchronized (UserCenterHttpClient.class) {
                if (userAccountService == null) {
                    userAccountService = create(context, getUserCenterUrl(context), UserAccountService.class);
                }
            }
        }
        return userAccountService;
    }

    public static CreditsService getCreditsServicesInstance(Context context) {
        if (creditsService == null) {
            synchronized (UserCenterHttpClient.class) {
                if (creditsService == null) {
                    creditsService = create(context, getUrl(context, KEY_CREDITS_URL), CreditsService.class);
                }
            }
        }
        return creditsService;
    }

    /**
     * The user centre's host from the app's URL settings (R.raw.app, key url.user_center).
     */
    public static String getUserCenterUrl(Context context) {
        return getUrl(context, KEY_USER_CENTER_URL);
    }

    private static synchronized String getUrl(Context context, String key) {
        if (urls == null) {
            Properties properties = new Properties();
            try (InputStream in = context.getApplicationContext().getResources().openRawResource(R.raw.app)) {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read the URL settings", e);
            }
            urls = properties;
        }
        return urls.getProperty(key);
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
