/*
 * Wraps the template HTTP service in RxJava observables for the presenters. Each method starts
 * from one service call and converts its HTTP result with an operator. Most of them pass only the
 * first emission in any one-second window through throttleFirst and apply RxUtils.applySchedulers.
 * List and value responses go through HttpResponseListOperator, while removal maps the result to
 * its success flag.
 */
package com.seltetro.patient.recordlist.template;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.template.Template;
import com.welveza.utils.RxUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class TemplateDataSource implements DataSource{

    // Maps each HTTP result to whether the request succeeded.
    public final static Observable.Operator<Boolean, HttpResult<JSONObject>> HTTP_RESULT_OPERATOR
            = subscriber -> new Subscriber<HttpResult<JSONObject>>() {
        @Override
        public void onCompleted() {
            subscriber.onCompleted();
        }

        @Override
        public void onError(Throwable e) {
            subscriber.onError(e);
        }

        @Override
        public void onNext(HttpResult<JSONObject> result) {
            // Only the success flag is passed on and the rest of the HttpResult is dropped.
            // Completion and errors are forwarded unchanged.
            subscriber.onNext(result.isSucceed());
        }
    };

    @Override
    public Observable<List<Template>> loadTemplate(int offset) {

        // The page size is fixed at 50, and the list screen relies on this number to decide
        // whether more pages exist.
        return HttpClient.getTemplateService()
                .getAllTemplates(offset,50)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    @Override
    public Observable<List<Template>> loadSelectedTemplate(int offset,int limit){

        return HttpClient.getTemplateService()
                .getCustomTemplates(offset,limit)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    @Override
    public Observable<List<Template>> loadProjectTemplates(String projectId) {
        // Unlike the other loaders, no scheduler transformer is applied here.
        return HttpClient.getTemplateService()
                .getProjectTemplates(projectId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>());
    }

    @Override
    public Observable<Boolean> removeTemplate(String templateId) {
        return HttpClient.getTemplateService()
                .removeSelectedTemplates(templateId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(HTTP_RESULT_OPERATOR)
                .compose(RxUtils.applySchedulers());
    }

    @Override
    public Observable<Map<String, Integer>> getTotalTasks(String patientUuid, String projectId) {
        // getTotalTasks and isFlowCompletion have no throttleFirst, so every emission from the
        // service passes through.
        return HttpClient.getTemplateService()
                .getTotalTasks(patientUuid, projectId)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    @Override
    public Observable<Boolean> isFlowCompletion(String flowIndexId) {
        return HttpClient.getTemplateService()
                .isFlowCompletion(flowIndexId)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

}
