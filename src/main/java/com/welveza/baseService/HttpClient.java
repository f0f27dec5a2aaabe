/*
 * Lazily builds one Retrofit proxy per backend service interface and caches it in a static field,
 * using double-checked locking on HttpClient.class so concurrent first calls build only one
 * instance. Each proxy gets the RxJava call adapter, the Gson converter, a base URL read from
 * PropertyUtils and its own OkHttpClient from getConfigOkHttpClient, whose interceptor adds
 * identity and tracing headers to every request. The Context given on the first call for a service
 * stays captured in that interceptor for the life of the process; later calls ignore their
 * Context.
 */
package com.welveza.baseService;

import android.content.Context;

import com.welveza.baseService.service.ConfigService;
import com.welveza.baseService.service.CooperationService;
import com.welveza.baseService.service.DictService;
import com.welveza.baseService.service.PatientContentService;
import com.welveza.baseService.service.PatientService;
import com.welveza.baseService.service.UFlowService;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.UserCenterUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check also sees a fully
     * built proxy. Each field stays null until its getter first runs and is never reset.
     */
    private static volatile PatientService patientService;
    private static volatile PatientContentService patientContentService;
    private static volatile ConfigService configService;
    private static volatile UFlowService uFlowService;
    private static volatile CooperationService cooperationService;
    private static volatile DictService dictService;


    /**
     * The outer check avoids the lock once the proxy exists; the inner check stops a thread that
     * waited on the lock from building a second one. The base URL is read only once, so later
     * changes in PropertyUtils do not reach an existing proxy.
     */
    public static PatientService getPatientService(Context context){
        if (patientService == null){
            synchronized (HttpClient.class){
                if (patientService == null){
                    patientService = createConfigRxService(context, PatientService.class, PropertyUtils.getPatientBaseUrl());
                }
            }
        }
        return patientService;
    }

    public static PatientContentService getPatientContentService(Context context){
        if (patientContentService == null){
            synchronized (HttpClient.class){
                if (patientContentService == null){
                    // Same lazy single-instance pattern, with the patient content base URL.
                    patientContentService = createConfigRxService(context, PatientContentService.class,
                            PropertyUtils.getPatientContentBaseUrl());
                }
            }
        }
        return patientContentService;
    }

    public static ConfigService getConfigService(Context context){
        if (configService == null){
            synchronized (HttpClient.class){
                if (configService == null){
                    // Same pattern for the config service.
                    configService = createConfigRxService(context, ConfigService.class, PropertyUtils.getConfigUrl());
                }
            }
        }
        return configService;
    }

    public static UFlowService getUFlowService(Context context){
        if (uFlowService == null){
            synchronized (HttpClient.class){
                if (uFlowService == null){
                    // Same pattern for the flow service URL.
                    uFlowService = createConfigRxService(context, UFlowService.class, PropertyUtils.getUFlowUrl());
                }
            }
        }
        return uFlowService;
    }

    public static CooperationService getCooperationService(Context context){
        if (cooperationService == null){
            synchronized (HttpClient.class){
                if (cooperationService == null){
                    // Built against the group URL from PropertyUtils.
                    cooperationService = createConfigRxService(context, CooperationService.class, PropertyUtils.getGroupUrl());
                }
            }
        }
        return cooperationService;
    }

    public static DictService getDictService(Context context){
        if (dictService == null){
            synchronized (HttpClient.class){
                if (dictService == null){
                    // Same pattern for the dictionary service.
                    dictService = createConfigRxService(context, DictService.class, PropertyUtils.getDictUrl());
                }
            }
        }
        return dictService;
    }

    /**
     * Retrofit's build() throws IllegalArgumentException if url does not end in "/". Each call
     * builds a new OkHttpClient, so the services share no connection pool or dispatcher.
     */
    private static <T> T createConfigRxService(Context context, Class<T> service, String url) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(url)
                .client(HttpClient.getConfigOkHttpClient(context))
                .build();
        return retrofit.create(service);
    }

    /**
     * Same interceptor as getConfigOkHttpClient but with a 20-second write timeout; the connect
     * timeout stays at OkHttp's default.
     */
    public static OkHttpClient getOkHttpClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        // The lambda runs per request, so the security id, trace id, user agent and token are
        // fetched fresh on each call. addHeader appends rather than replaces, so a request that
        // already sets one of these names ends up with two values.
        builder.addInterceptor(chain -> {
            Request.Builder oldBuilder = chain.request().newBuilder();
            oldBuilder.addHeader("Content-Type", "application/json");
            oldBuilder.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context));
            oldBuilder.addHeader("X-Trace-Id", UserCenterUtil.getTraceId());
            oldBuilder.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context));
            oldBuilder.addHeader("X-User-Token", UserCenterUtil.getUserToken(context));

            Request newRequest = oldBuilder.build();
            return chain.proceed(newRequest);
        });

        return builder.build();
    }

    /**
     * Used by createConfigRxService: 30-second read and write timeouts, plus the same per-request
     * headers as getOkHttpClient.
     */
    public static OkHttpClient getConfigOkHttpClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        builder.addInterceptor(chain -> {
            Request.Builder oldBuilder = chain.request().newBuilder();
            oldBuilder.addHeader("Content-Type", "application/json");
            oldBuilder.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context));
            oldBuilder.addHeader("X-Trace-Id", UserCenterUtil.getTraceId());
            oldBuilder.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context));
            oldBuilder.addHeader("X-User-Token", UserCenterUtil.getUserToken(context));

            Request newRequest = oldBuilder.build();
            return chain.proceed(newRequest);
        });

        return builder.build();
    }
}
