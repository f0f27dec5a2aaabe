/*
 * Implements DataSource with four network calls and two fixed answers. The four template calls go
 * through HttpClient's template service, keep only the first emission per second, unwrap the
 * response and apply the shared schedulers. Removal maps the response to its success flag through
 * HTTP_RESULT_OPERATOR. getTotalTasks and isFlowCompletion build their results locally without any
 * request.
 */
package com.seltetro.patient.recordlist.template;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.template.Template;
import com.welveza.utils.RxUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class FakeTemplateDataSource implements DataSource {

    /**
     * Passes completion and errors straight on and replaces each HttpResult with its isSucceed
     * flag. A failed removal therefore arrives as false through onNext rather than as an error.
     */
    public static final Observable.Operator<Boolean, HttpResult<JSONObject>> HTTP_RESULT_OPERATOR = subscriber -> new Subscriber<HttpResult<JSONObject>>() {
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
            subscriber.onNext(result.isSucceed());
        }
    };

    @Override
    public Observable<List<Template>> loadTemplate(int tag) {
        // Requests 50 templates for the given tag. throttleFirst drops any further emission within
        // one second of the first.
        return HttpClient.getTemplateService()
                .getAllTemplates(tag, 50)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }


    @Override
    public Observable<List<Template>> loadSelectedTemplate(int patientId, int offset) {
        return HttpClient.getTemplateService()
                .getCustomTemplates(patientId, offset)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    @Override
    public Observable<Boolean> removeTemplate(String id) {
        return HttpClient.getTemplateService()
                .removeSelectedTemplates(id)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(HTTP_RESULT_OPERATOR)
                .compose(RxUtils.applySchedulers());
    }

    @Override
    public Observable<List<Template>> loadProjectTemplates(String projectId) {
        return HttpClient.getTemplateService()
                .getProjectTemplates(projectId)
                .throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<>())
                .compose(RxUtils.applySchedulers());
    }

    @Override
    public Observable<Map<String, Integer>> getTotalTasks(String projectId, String flowId) {
        // Canned totals for testing
        Map<String, Integer> totalTasks = new HashMap<>();

        totalTasks.put("509253", 5);

        totalTasks.put("509270", 100);

        // Both arguments are ignored, and every call emits the same two-entry map.
        return Observable.just(totalTasks);
    }

    @Override
    public Observable<Boolean> isFlowCompletion(String flowId) {
        // Only this one id reports an unfinished flow, and every other id reports true. flowId
        // must not be null, since equals is called on it.
        if (flowId.equals("82539")) {
            return Observable.just(false);
        }
        return Observable.just(true);
    }
}
