/*
 * Wraps each ScheduleService endpoint in a static method. Each method builds a service for the
 * configured schedule URL, unwraps the HttpResult with HttpResponseListOperator, and applies
 * applySchedulers. Callers get plain data in onNext and server failures as onError, delivered on
 * the Android main thread. The returned Observables are cold, so no request is sent until
 * something subscribes.
 */
package com.obleren.schedulelib.http;

import android.content.Context;

import com.obleren.base.utils.PropertyUtils;
import com.obleren.schedulelib.model.ScheduleBean;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * ScheduleServer Util
 */
public class ScheduleServiceUtils {

    /**
     * A new OkHttp client and Retrofit instance are built for every call of these methods.
     */
    public static Observable<Integer> createSchedule(Context context, ScheduleBean.Items scheduleItem) {
        return ScheduleHttpClient.createRxService(context, ScheduleService.class, PropertyUtils.getScheduleUrl())
                .createSchedule(scheduleItem)
                .lift(new HttpResponseListOperator<Integer>())
                .compose(ScheduleServiceUtils.<Integer>applySchedulers());
    }

    /**
     * The start and end timestamps are passed through unchanged to the path of the list query.
     */
    public static Observable<ScheduleBean> scheduleList(Context context, long startTimestamp, long endTimestamp) {
        return ScheduleHttpClient.createRxService(context, ScheduleService.class, PropertyUtils.getScheduleUrl())
                .scheduleList(startTimestamp, endTimestamp)
                .lift(new HttpResponseListOperator<ScheduleBean>())
                .compose(ScheduleServiceUtils.<ScheduleBean>applySchedulers());
    }

    public static Observable<List<String>> scheduleMark(Context context, long startTimestamp, long endTimestamp) {
        return ScheduleHttpClient.createRxService(context, ScheduleService.class, PropertyUtils.getScheduleUrl())
                .scheduleMark(startTimestamp, endTimestamp)
                .lift(new HttpResponseListOperator<List<String>>())
                .compose(ScheduleServiceUtils.<List<String>>applySchedulers());
    }

    public static Observable<Object> modifySchedule(Context context, ScheduleBean.Items scheduleItem) {
        // The record id comes from the item itself, so the item must already carry the id of the
        // record being modified.
        return ScheduleHttpClient.createRxService(context, ScheduleService.class, PropertyUtils.getScheduleUrl())
                .modifySchedule(scheduleItem.getId(), scheduleItem)
                .lift(new HttpResponseListOperator<>())
                .compose(ScheduleServiceUtils.<Object>applySchedulers());
    }

    public static Observable<Object> deleteSchedule(Context context, int itemId) {
        return ScheduleHttpClient.createRxService(context, ScheduleService.class, PropertyUtils.getScheduleUrl())
                .deleteSchedule(itemId)
                .lift(new HttpResponseListOperator<>())
                .compose(ScheduleServiceUtils.<Object>applySchedulers());
    }

    public static Observable<ScheduleBean.Items> scheduleDetail(Context context, int itemId) {
        return ScheduleHttpClient.createRxService(context, ScheduleService.class, PropertyUtils.getScheduleUrl())
                .scheduleDetail(itemId)
                .lift(new HttpResponseListOperator<>())
                .compose(ScheduleServiceUtils.<ScheduleBean.Items>applySchedulers());
    }

    /**
     * 在io线程请求，在主线程回调.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        // subscribeOn puts the network call on the io scheduler, and observeOn moves onNext,
        // onError and onCompleted to the main thread, where views can be updated.
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
