package com.welveza.bff.network;

import android.content.Context;

import com.obleren.base.utils.UserCenterUtil;
import com.welveza.bff.network.service.BFFConfigService;
import com.welveza.bff.network.service.BFFFollowupService;
import com.welveza.bff.network.service.BFFLiveService;
import com.welveza.bff.network.service.BFFProjectService;
import com.welveza.bff.network.service.BFFUserService;
import com.welveza.bff.network.service.BFFXDocService;
import com.welveza.bff.utils.BFFPropertyUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the BFF services once against the BFF host (BFFPropertyUtil). Header values are read on
 * every request, so a new token takes effect at once.
 */
public class BFFHttpClient {
    private static volatile Retrofit retrofit;

    private static Retrofit getRetrofit(Context context) {
        if (retrofit == null) {
            synchronized (BFFHttpClient.class) {
                if (retrofit == null) {
                    final Context appContext = context.getApplicationContext();
                    OkHttpClient client = new OkHttpClient.Builder()
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .addInterceptor(chain -> {
                                Request.Builder builder = chain.request().newBuilder();
                                builder.header("Content-Type", "application/json");
                                builder.header("X-Security-Id", UserCenterUtil.getSecurityId(appContext));
                                builder.header("X-Trace-Id", UserCenterUtil.getTraceId());
                                builder.header("X-User-Agent", UserCenterUtil.getUserAgent(appContext));
                                builder.header("X-User-Token", UserCenterUtil.getUserToken(appContext));
                                return chain.proceed(builder.build());
                            })
                            .build();
                    String url = BFFPropertyUtil.getBFFUrl();
                    retrofit = new Retrofit.Builder()
                            .baseUrl(url.endsWith("/") ? url : url + "/")
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(client)
                            .build();
                }
            }
        }
        return retrofit;
    }

    public static BFFConfigService getConfigService(Context context) {
        return getRetrofit(context).create(BFFConfigService.class);
    }

    public static BFFLiveService getLiveService(Context context) {
        return getRetrofit(context).create(BFFLiveService.class);
    }

    public static BFFProjectService getProjectService(Context context) {
        return getRetrofit(context).create(BFFProjectService.class);
    }

    public static BFFXDocService getXDocService(Context context) {
        return getRetrofit(context).create(BFFXDocService.class);
    }

    public static BFFUserService getUserService(Context context) {
        return getRetrofit(context).create(BFFUserService.class);
    }

    public static BFFFollowupService getFollowupService(Context context) {
        return getRetrofit(context).create(BFFFollowupService.class);
    }

    /**
     * Runs the call on the io scheduler, unwraps the envelope and delivers on the main thread.
     */
    public static <T> Observable<T> request(Observable<HttpResult<T>> call) {
        return call.lift(new BFFResponseOperator<T>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
