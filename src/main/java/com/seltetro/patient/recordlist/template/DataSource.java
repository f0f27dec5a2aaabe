/*
 * Declares the operations the template screens call, each returning an Observable. They cover
 * loading general, patient-selected and project templates, removing one by uid, a string-keyed map
 * of task totals and a flow-completion flag.
 */
package com.seltetro.patient.recordlist.template;

import com.seltetro.patient.model.template.Template;

import java.util.List;
import java.util.Map;

import rx.Observable;

public interface DataSource {

    Observable<List<Template>> loadTemplate(int page);

    Observable<List<Template>> loadSelectedTemplate(int page, int patientId);

    Observable<Boolean> removeTemplate(String uid);

    Observable<List<Template>> loadProjectTemplates(String projectId);

    Observable<Map<String, Integer>> getTotalTasks(String projectId, String flowId);

    Observable<Boolean> isFlowCompletion(String flowId);
}
