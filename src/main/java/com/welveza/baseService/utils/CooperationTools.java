/*
 * Loads a patient's collaborators and collaboration teams through the cooperation service from
 * HttpClient, including a keyword-filtered list of enabled teams. Every method lifts the response
 * through HttpResponseListOperator, applies throttleFirst, and composes RxUtils.applySchedulers()
 * last, so that transformer wraps the converted, throttled stream.
 */
package com.welveza.baseService.utils;

import android.content.Context;

import com.welveza.baseService.HttpClient;
import com.welveza.baseService.model.group.Team;
import com.welveza.baseService.model.group.User;
import com.welveza.baseService.operator.HttpResponseListOperator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * 描    述: 集体维护类
 */
public class CooperationTools {

    /**
     * 获取协作人列表
     */
    public static Observable<List<User>> loadCooperativeUserList(Context context, int patientId) {
        // The throttle window is two seconds here and in the team list. The enabled-team loaders
        // below use one second.
        return HttpClient.getCooperationService(context).loadCooperativeUserList(patientId)

                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 获取协作组列表
     */
    public static Observable<List<Team>> loadCooperativeTeamList(Context context, int patientId) {
        return HttpClient.getCooperationService(context).loadCooperativeTeamList(patientId)

                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                    .compose(RxUtils.applySchedulers());
    }

    /**
     * 获取可用协作组列表
     */
    public static Observable<List<Team>> loadEnableCooperativeTeamList(Context context, int patientId) {
        // This has the same service method name as the keyword overload below, but sends only
        // patientId.
        return HttpClient.getCooperationService(context).loadEnableCooperativeTeamList(patientId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 根据关键字搜索团队
     */
    public static Observable<List<Team>> loadEnableCooperativeTeamList(Context context, int patientId, String keyword) {
        // The keyword is forwarded as given after patientId; the code here does not check it for
        // null or empty.
        return HttpClient.getCooperationService(context).loadEnableCooperativeTeamList(patientId,keyword)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
}
