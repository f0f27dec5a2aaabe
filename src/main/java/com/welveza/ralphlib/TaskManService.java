package com.welveza.ralphlib;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The task back end (the ocean host): JSON in, JSON out.
 */
public interface TaskManService {

    /** The tasks waiting for this app and user: a BaseResult. */
    @POST("task/find")
    Observable<ResponseBody> findTask(@HeaderMap Map<String, String> headers, @Body RequestBody request);

    /** The newest version for this app: an AppUpgradeResult. */
    @POST("app/upgrade")
    Observable<ResponseBody> findUpgradeInfo(@HeaderMap Map<String, String> headers, @Body RequestBody request);

    /** One step of an event flow (FlowStart / FlowEnd). */
    @POST("event/flow")
    Observable<ResponseBody> putEventFlow(@HeaderMap Map<String, String> headers, @Body RequestBody flow);
}
