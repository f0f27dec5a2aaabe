/*
 * Builds and caches six Retrofit service proxies, two of them the same PatientService interface
 * bound to different base URLs, all sharing one OkHttpClient made when the class is initialised.
 * Each getter reads its base URL from MedclipsPropertyUtil on first use and creates the proxy
 * through createRxService under a lock on the class. It then returns that same instance on every
 * later call. Every request through the shared client passes an interceptor that adds a JSON
 * content type and user-center identity headers fetched at send time. A separate factory builds an
 * uncached client for server-sent event streams with the same headers plus an event-stream Accept
 * header.
 */
package com.welveza.followup.http;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.http.services.CertService;
import com.welveza.followup.http.services.HospitalOnlineMedicineService;
import com.welveza.followup.http.services.HospitalOnlinePrescriptionService;
import com.welveza.followup.http.services.PatientService;
import com.welveza.followup.http.services.UFlowService;
import com.welveza.followup.utils.MedclipsPropertyUtil;
import com.obleren.base.utils.UserCenterUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {

    /**
     * Backs every proxy built by createRxService, so they share its connection pool, timeouts and
     * header interceptor; assigned once by the static initializer.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Volatile so a thread that passes the unlocked null check in a getter sees a fully built
     * proxy published by another thread.
     */
    private static volatile PatientService patientService;
    private static volatile PatientService patientContentService;
    private static volatile UFlowService uFlowService;
    private static volatile HospitalOnlineMedicineService hospitalOnlineMedicineService;
    private static volatile HospitalOnlinePrescriptionService hospitalOnlinePrescriptionService;
    private static volatile CertService certService;

    static {
        // Class initialisation runs this before any getter can reach createRxService, which reads
        // this field; otherwise the Retrofit builder would be handed null.
        okHttpClient = getOkHttpClient();
    }

    /**
     * Double-checked locking: the outer check skips synchronisation once the proxy exists, and the
     * re-check inside the lock stops two racing threads from each building one. The base URL is
     * read only on the creating call, so a later change to the configured URL does not reach this
     * cached proxy.
     */
    public static PatientService getPatientService() {
        if (patientService == null) {
            synchronized (HttpClient.class) {
                if (patientService == null) {
                    patientService = createRxService(PatientService.class, MedclipsPropertyUtil.getInstance().getPatientBaseUrl());
                }
            }
        }
        return patientService;
    }

    /**
     * Same interface as getPatientService but a separate field and the content base URL, so
     * identical declared calls go to a different base address.
     */
    public static PatientService getPatientContentService() {
        if (patientContentService == null) {
            synchronized (HttpClient.class) {
                if (patientContentService == null) {
                    patientContentService = createRxService(PatientService.class, MedclipsPropertyUtil.getInstance().getPatientContentBaseUrl());
                }
            }
        }
        return patientContentService;
    }

    public static UFlowService getUFlowService() {
        if (uFlowService == null) {
            synchronized (HttpClient.class) {
                if (uFlowService == null) {
                    uFlowService = createRxService(UFlowService.class, MedclipsPropertyUtil.getInstance().getUFlowUrl());
                }
            }
        }
        return uFlowService;
    }

    public static HospitalOnlineMedicineService getHospitalOnlineMedicineService() {
        if (hospitalOnlineMedicineService == null) {
            synchronized (HttpClient.class) {
                if (hospitalOnlineMedicineService == null) {
                    hospitalOnlineMedicineService = createRxService(HospitalOnlineMedicineService.class, MedclipsPropertyUtil.getInstance().getMedicineUrl());
                }
            }
        }
        return hospitalOnlineMedicineService;
    }

    public static HospitalOnlinePrescriptionService getHospitalOnlinePrescriptionService() {
        if (hospitalOnlinePrescriptionService == null) {
            synchronized (HttpClient.class) {
                if (hospitalOnlinePrescriptionService == null) {
                    hospitalOnlinePrescriptionService = createRxService(HospitalOnlinePrescriptionService.class, MedclipsPropertyUtil.getInstance().getPrescriptionUrl());
                }
            }
        }
        return hospitalOnlinePrescriptionService;
    }

    public static CertService getCertService() {
        if (certService == null) {
            synchronized (HttpClient.class) {
                if (certService == null) {
                    certService = createRxService(CertService.class, MedclipsPropertyUtil.getInstance().getCertUrl());
                }
            }
        }
        return certService;
    }

    /**
     * The RxJava adapter lets interface methods return Observables, and Gson converts JSON bodies.
     * A base URL whose path does not end in '/' makes the builder throw IllegalArgumentException.
     */
    private static <T> T createRxService(Class<T> service, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
        return retrofit.create(service);
    }

    /**
     * Public and uncached: each call returns a new client, and only the one made by the static
     * initializer backs the proxies. Read timeout is 30 s and write timeout 20 s; the connect
     * timeout keeps the builder default.
     */
    public static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        // Header values are fetched on every request rather than when the client is built, so a
        // security id or token that changes after login is sent without rebuilding anything.
        // addHeader appends rather than replaces.
        builder.addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            request.addHeader("Content-Type", "application/json");
            request.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));
            request.addHeader("X-Trace-Id", UserCenterUtil.getTraceId());
            request.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
            request.addHeader("X-User-Token", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()));
            return chain.proceed(request.build());
        });
        return builder.build();
    }

    /**
     * Same headers and timeouts as getOkHttpClient, plus Accept: text/event-stream. Each call
     * returns a separate client with its own pool. The 30 s read timeout applies per read, so a
     * stream that sends nothing for longer than that fails.
     */
    public static OkHttpClient getSSEOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        builder.addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            request.addHeader("Accept", "text/event-stream");
            request.addHeader("Content-Type", "application/json");
            request.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));
            request.addHeader("X-Trace-Id", UserCenterUtil.getTraceId());
            request.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
            request.addHeader("X-User-Token", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()));
            return chain.proceed(request.build());
        });
        return builder.build();
    }

}
