/*
 * Declares the schedule REST endpoints for Retrofit. Each call returns an Observable of the
 * server's HttpResult wrapper. List and mark queries take a start and end timestamp in the path,
 * and single-record calls take the record id.
 */
package com.obleren.schedulelib.http;

import com.obleren.schedulelib.model.ScheduleBean;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface ScheduleService {

    /**
     * Both timestamps are placed as path segments, in start-then-end order.
     */
    @GET("/schedule/{startTimestamp}/{endTimestamp}")
    Observable<HttpResult<ScheduleBean>> scheduleList(@Path("startTimestamp") long startTimestamp, @Path("endTimestamp") long endTimestamp);

    @GET("/schedule/mark/{startTimestamp}/{endTimestamp}")
    Observable<HttpResult<List<String>>> scheduleMark(@Path("startTimestamp") long startTimestamp, @Path("endTimestamp") long endTimestamp);

    @POST("/schedule")
    Observable<HttpResult<Integer>> createSchedule(@Body ScheduleBean.Items scheduleItem);

    /**
     * The id goes in the path, and the full item is sent as the JSON body.
     */
    @PUT("/schedule/{id}")
    Observable<HttpResult<Object>> modifySchedule(@Path("id") int id, @Body ScheduleBean.Items scheduleItem);

    @DELETE("/schedule/{id}")
    Observable<HttpResult<Object>> deleteSchedule(@Path("id") int id);

    @GET("/schedule/{id}")
    Observable<HttpResult<ScheduleBean.Items>> scheduleDetail(@Path("id") int id);
}
