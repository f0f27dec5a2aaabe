/*
 * Wraps two config-service requests into Observables that share one chain. Each takes the service
 * call from HttpClient for the Context, lifts it through HttpResponseListOperator, throttles it to
 * the first emission per two seconds, then composes it with RxUtils.applySchedulers().
 */
package com.welveza.baseService.utils;

import android.content.Context;

import com.welveza.baseService.HttpClient;
import com.welveza.baseService.model.config.TabConfigure;
import com.welveza.baseService.operator.HttpResponseListOperator;
import com.welveza.bff.module.project.config.PatientProjectConfig;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class ConfigTools {


    /**
     * 获取项目配置详情
     */
    public static Observable<PatientProjectConfig> getPatientConfig(Context context, String patientId, String projectId) {
        // Each call to this method builds a new chain, so the two-second throttle only drops later
        // emissions of that one Observable. It does not merge repeated calls to the method.
        return HttpClient.getConfigService(context).getPatientConfig(patientId, projectId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 获取患者详情模块信息
     */
    public static Observable<TabConfigure> getPatientHome(Context context, String patientId) {
        return HttpClient.getConfigService(context).getPatientHome(patientId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

}
