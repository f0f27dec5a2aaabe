/*
 * Loads a patient's form templates and pending to-do items from the UFlow service in HttpClient.
 * Each request goes through the shared chain of HttpResponseListOperator, a two-second
 * throttleFirst and RxUtils.applySchedulers().
 */
package com.welveza.baseService.utils;

import android.content.Context;

import com.welveza.baseService.HttpClient;
import com.welveza.baseService.model.config.TodoModel;
import com.welveza.baseService.model.patient.Template;
import com.welveza.baseService.operator.HttpResponseListOperator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class UFlowTools {


    /**
     * 获取患者模版基础信息
     */
    public static Observable<List<Template>> getForms(Context context, String patientId, int required, String mark) {
        // required is an int and mark is a String; both are forwarded unchanged together with
        // patientId.
        return HttpClient.getUFlowService(context).getForms(patientId, required, mark)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());

    }

    /**
     * 获取患者模版基础信息
     */
    public static Observable<List<Template>> getForms(Context context, String patientId, int required, String mark, String formName) {
        // This adds formName as a fourth argument to the same service method name. The
        // three-argument overload above sends no name.
        return HttpClient.getUFlowService(context).getForms(patientId, required, mark, formName)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());

    }

    /**
     * 获取患者待处理事项
     */
    public static Observable<TodoModel> getTodoList(Context context, String patientId, int required, String mark) {
        return HttpClient.getUFlowService(context).getTodoList(patientId, required, mark)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());

    }

}
