/*
 * Hands out lazily created, cached Retrofit service proxies for the app's backend APIs. Each
 * getter reads its base URL from MedclipsPropertyUtil on first use, builds the proxy through
 * createRxService over one shared OkHttpClient, and returns that same instance afterwards.
 * getConfigService alone goes through createConfigRxService, which uses a short-timeout client.
 * Both clients run an interceptor that adds a JSON content type and user-center identity headers
 * to every request, reading the header values at the moment each request is sent. Services use
 * RxJava 1 call adapters and Gson conversion.
 */
package com.seltetro.http;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.seltetro.http.services.CertService;
import com.seltetro.http.services.ConfigService;
import com.seltetro.http.services.CooperationService;
import com.seltetro.http.services.CreateExcelService;
import com.seltetro.http.services.DocLibraryService;
import com.seltetro.http.services.HospitalOnlineMedicineService;
import com.seltetro.http.services.HospitalOnlinePrescriptionService;
import com.seltetro.http.services.MigrationService;
import com.seltetro.http.services.PatientContentService;
import com.seltetro.http.services.PatientService;
import com.seltetro.http.services.SearchPatientService;
import com.seltetro.http.services.TemplateService;
import com.seltetro.http.services.UFlowService;
import com.seltetro.http.services.UasService;
import com.obleren.base.utils.UserCenterUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工具类
 */

public class HttpClient {

    /**
     * Cached proxies, one per service getter; they are volatile so that a thread seeing a non-null
     * value in the unlocked check also sees a fully built proxy.
     */
    private static volatile CooperationService cooperationService;
    private static volatile PatientService patientService;
    private static volatile HospitalOnlineMedicineService hospitalOnlineMedicineService;
    private static volatile HospitalOnlinePrescriptionService hospitalOnlinePrescriptionService;
    private static volatile UFlowService uFlowService;
    private static volatile PatientContentService patientContentService;
    private static volatile SearchPatientService searchPatientService;
    private static volatile TemplateService templateService;
    private static volatile DocLibraryService docLibraryService;
    private static volatile ConfigService configService;
    /**
     * A second ConfigService cache, kept apart from configService, so the two clients with
     * different timeouts each hold their own proxy.
     */
    private static volatile ConfigService setConfigService;
    private static volatile CreateExcelService createExcelService;
    private static volatile CertService certService;
    private static volatile UasService uasService;
    private static volatile MigrationService migrationService;

    /**
     * Built once when the class loads and shared by every proxy from createRxService, so those
     * proxies share one connection pool and one interceptor.
     */
    private static OkHttpClient okHttpClient = getOkHttpClient();

    /**
     * Double-checked locking: the outer check skips the lock once the proxy exists, and the inner
     * check stops a thread that waited on the lock from building a second proxy. The getters below
     * follow the same pattern on the same HttpClient.class lock.
     */
    public static CooperationService getCooperationService() {
        if (cooperationService == null) {
            synchronized (HttpClient.class) {
                if (cooperationService == null) {
                    // The base URL is read only here, so a later change in MedclipsPropertyUtil
                    // does not reach a proxy that is already cached.
                    cooperationService = createRxService(CooperationService.class,
                            MedclipsPropertyUtil.getInstance().getCooperationBaseUrl());
                }
            }
        }
        return cooperationService;
    }

    public static PatientService getPatientService() {
        if (patientService == null) {
            synchronized (HttpClient.class) {
                if (patientService == null) {
                    patientService = createRxService(PatientService.class,
                            MedclipsPropertyUtil.getInstance().getPatientBaseUrl());
                }
            }
        }
        return patientService;
    }

    public static HospitalOnlineMedicineService getHospitalOnlineMedicineService() {
        if (hospitalOnlineMedicineService == null) {
            synchronized (HttpClient.class) {
                if (hospitalOnlineMedicineService == null) {
                    hospitalOnlineMedicineService = createRxService(HospitalOnlineMedicineService.class,
                            MedclipsPropertyUtil.getInstance().getMedicineUrl());
                }
            }
        }
        return hospitalOnlineMedicineService;
    }

    public static HospitalOnlinePrescriptionService getHospitalOnlinePrescriptionService() {
        if (hospitalOnlinePrescriptionService == null) {
            synchronized (HttpClient.class) {
                if (hospitalOnlinePrescriptionService == null) {
                    hospitalOnlinePrescriptionService = createRxService(HospitalOnlinePrescriptionService.class,
                            MedclipsPropertyUtil.getInstance().getPrescriptionUrl());
                }
            }
        }
        return hospitalOnlinePrescriptionService;
    }

    public static UFlowService getUFlowService() {
        if (uFlowService == null) {
            synchronized (HttpClient.class) {
                if (uFlowService == null) {
                    uFlowService = createRxService(UFlowService.class,
                            MedclipsPropertyUtil.getInstance().getUFlowUrl());
                }
            }
        }
        return uFlowService;
    }

    public static PatientContentService getPatientContentService() {
        if (patientContentService == null) {
            synchronized (HttpClient.class) {
                if (patientContentService == null) {
                    patientContentService = createRxService(PatientContentService.class,
                            MedclipsPropertyUtil.getInstance().getPatientContentBaseUrl());
                }
            }
        }
        return patientContentService;
    }

    public static SearchPatientService getSearchPatientService() {
        if (searchPatientService == null) {
            synchronized (HttpClient.class) {
                if (searchPatientService == null) {
                    searchPatientService = createRxService(SearchPatientService.class,
                            MedclipsPropertyUtil.getInstance().getSearchPatientBaseUrl());
                }
            }
        }
        return searchPatientService;
    }

    public static TemplateService getTemplateService() {
        if (templateService == null) {
            synchronized (HttpClient.class) {
                if (templateService == null) {
                    templateService = createRxService(TemplateService.class,
                            MedclipsPropertyUtil.getInstance().getTemplateBaseUrl());
                }
            }
        }
        return templateService;
    }

    public static DocLibraryService getDocLibraryService() {
        if (docLibraryService == null) {
            synchronized (HttpClient.class) {
                if (docLibraryService == null) {
                    docLibraryService = createRxService(DocLibraryService.class,
                            MedclipsPropertyUtil.getInstance().getPatientContentBaseUrl());
                }
            }
        }
        return docLibraryService;
    }

    /**
     * Built on the 1-second config client. getSetConfigService keeps its own instance on the
     * shared 30/20-second client.
     */
    public static ConfigService getConfigService() {
        if (configService == null) {
            synchronized (HttpClient.class) {
                if (configService == null) {
                    configService = createConfigRxService(ConfigService.class,
                            MedclipsPropertyUtil.getInstance().getConfigBaseUrl());
                }
            }
        }
        return configService;
    }

    /**
     * Returns its own cached instance, always built on the shared 30/20-second client.
     */
    public static ConfigService getSetConfigService() {
        // Unlike getConfigService, calls through this proxy may wait up to 30 s on read and 20 s
        // on write before timing out.
        if (setConfigService == null) {
            synchronized (HttpClient.class) {
                if (setConfigService == null) {
                    setConfigService = createRxService(ConfigService.class,
                            MedclipsPropertyUtil.getInstance().getConfigBaseUrl());
                }
            }
        }
        return setConfigService;
    }

    public static CreateExcelService getCreateExcelService() {
        if (createExcelService == null) {
            synchronized (HttpClient.class) {
                if (createExcelService == null) {
                    createExcelService = createRxService(CreateExcelService.class,
                            MedclipsPropertyUtil.getInstance().getCreateExcelBaseUrl());
                }
            }
        }
        return createExcelService;
    }

    public static CertService getCertService() {
        if (certService == null) {
            synchronized (HttpClient.class) {
                if (certService == null) {
                    certService = createRxService(CertService.class,
                            MedclipsPropertyUtil.getInstance().getCertUrl());
                }
            }
        }
        return certService;
    }

    public static UasService getUasService() {
        if (uasService == null) {
            synchronized (HttpClient.class) {
                if (uasService == null) {
                    uasService = createRxService(UasService.class,
                            MedclipsPropertyUtil.getInstance().geUasUrl());
                }
            }
        }
        return uasService;
    }

    /**
     * Retrofit requires the base URL to end with a slash and throws IllegalArgumentException
     * otherwise; that exception escapes the getter and leaves the field null, so the next call
     * tries again.
     */
    private static <T> T createRxService(Class<T> cls, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
        // retrofit.create returns a dynamic proxy; the HTTP calls run only when the Observables it
        // returns are subscribed.
        return retrofit.create(cls);
    }

    /**
     * Works like createRxService, but each call builds a new client from getConfigOkHttpClient;
     * getConfigService caches its result, so through that path the client is built once.
     */
    private static <T> T createConfigRxService(Class<T> cls, String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(getConfigOkHttpClient())
                .build();
        return retrofit.create(cls);
    }

    /**
     * Sets a 30 s read timeout and a 20 s write timeout, and leaves the connect timeout at the
     * OkHttp default. The method is public, and each call builds a fresh client that is separate
     * from the shared static field.
     */
    public static OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);
        // Runs for every request: it copies the request and adds the headers, so a token or
        // security id that changes after login applies to the next request without rebuilding any
        // service.
        builder.addInterceptor(chain -> {
            Request oldRequest = chain.request();
            Request.Builder requestBuilder = oldRequest.newBuilder();
            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));
            requestBuilder.addHeader("X-Trace-Id", UserCenterUtil.getTraceId());
            requestBuilder.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
            requestBuilder.addHeader("X-User-Token", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()));
            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        });
        return builder.build();
    }

    /**
     * Adds the same header interceptor with 1-second read and write timeouts and is used by
     * createConfigRxService, so a slow config server fails fast instead of holding the caller for
     * up to 30 seconds.
     */
    public static OkHttpClient getConfigOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(1, TimeUnit.SECONDS);
        builder.writeTimeout(1, TimeUnit.SECONDS);
        // This repeats the interceptor in getOkHttpClient, so any header change must be made in
        // both places to keep the two clients alike.
        builder.addInterceptor(chain -> {
            Request oldRequest = chain.request();
            Request.Builder requestBuilder = oldRequest.newBuilder();
            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.addHeader("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));
            requestBuilder.addHeader("X-Trace-Id", UserCenterUtil.getTraceId());
            requestBuilder.addHeader("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
            requestBuilder.addHeader("X-User-Token", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()));
            Request newRequest = requestBuilder.build();
            return chain.proceed(newRequest);
        });
        return builder.build();
    }

    /**
     * Declared after the client helpers, but it follows the same cached, double-checked pattern on
     * the shared client.
     */
    public static MigrationService getMigrationService() {
        if (migrationService == null) {
            synchronized (HttpClient.class) {
                if (migrationService == null) {
                    migrationService = createRxService(MigrationService.class,
                            MedclipsPropertyUtil.getInstance().getMigrateBaseUrl());
                }
            }
        }
        return migrationService;
    }

}
