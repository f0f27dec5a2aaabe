package com.welveza.patient.fragment.patientToDo;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.eventbus.event.ReloadTodoEvent;
import com.welveza.baseService.model.config.TodoModel;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.model.patient.Template;
import com.welveza.baseService.utils.UFlowTools;
import com.welveza.followup.common.BasePresent;
import com.drarorel.dossier.util.LogUtil;

import java.util.List;

public class PatientTodoListPresent extends BasePresent {
    private PatientTodoListView view;
    private int patientId;
    private String phaseKey;
    private String projectId;

    public PatientTodoListPresent(PatientTodoListView view, int patientId, String projectId) {
        this.view = view;
        this.patientId = patientId;
        this.projectId = projectId;
        registerEventBus();
    }

    @Override
    public void start() {
        refresh();
    }

    public void setPhaseKey(String phaseKey) {
        this.phaseKey = phaseKey;
    }

    public void refresh() {
        // Errors from the list request are only logged, and then no templates are requested.
        addSubscription(UFlowTools.getTodoList(view.getContext(), projectId, patientId, phaseKey)
                .subscribe(todoBean -> {
                    view.setData(todoBean);
                    loadTemplate();
                }, e -> LogUtil.e(e.getMessage())));
    }

    private void loadTemplate() {
        // An empty projectId is sent as "0" for forms; the to-do list request above sends it
        // unchanged. Form errors are ignored.
        addSubscription(UFlowTools.getForms(view.getContext(), TextUtils.isEmpty(projectId)?"0":projectId, patientId, "todo", phaseKey).subscribe(
                list -> view.setTemplatePager(list),
                throwable -> {}));
    }

    private void registerEventBus() {
        addSubscription(PatientEventBus
                .eventsOfType(ReloadTodoEvent.class)
        .subscribe(aBoolean -> {
            // Clearing the key lets the server choose the phase again. The refresh is posted 200
            // ms later on the looper of the thread that delivered the event.
            phaseKey = null;
            new Handler().postDelayed(() -> refresh(), 200);
            Patient patient = new Patient();
            patient.setId(patientId);
            patient.setProjectId(projectId);
            PatientEventBus.notifyPatientUpdated(patient);
        }));
    }

    interface PatientTodoListView {
        Context getContext();

        void setData(TodoModel todoBean);

        void setTemplatePager(List<Template> list);
    }
}
