/*
 * Wraps the patient-content endpoints for case notes, visit statuses and template types as RxJava
 * observables. Each method asks HttpClient's patient content service for the call, lifts the reply
 * through HttpResponseListOperator, passes only the first emission of each two-second window (one
 * second when saving), then applies RxUtils.applySchedulers. No state is shared between calls, and
 * no request is sent until a caller subscribes.
 */
package com.welveza.patientMedPlus.loadData;

import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.welveza.baseService.model.patient.TemplateType;
import com.welveza.baseService.model.patient.NoteVisitStatusModule;
import com.welveza.utils.RxUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class LoadPatientContentDataSource {

    /**
     * The methods here pass FUNCWINDOW_PATIENT as the first argument of every call that takes one.
     */
    public final static String FUNCWINDOW_PATIENT = "patient";
    public final static String FUNCWINDOW_PATIENT_GROUP = "g_patient";
    public final static String FUNCWINDOW_FOLLOWUP = "follow_up";

    /**
     * Loads a patient's case history for one template type, passing the fixed arguments true and
     * "6.0" along unchanged.
     */
    public Observable<CaseNoteRecord> getPatientNote(String patientId, String templateType) {
        return HttpClient.getPatientContentService().getPatientCaseHistory(FUNCWINDOW_PATIENT, patientId, templateType, true, "6.0")
                .lift(new HttpResponseListOperator<CaseNoteRecord>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<CaseNoteRecord>applySchedulers());
    }

    /**
     * Saves a whole CaseNoteRecord for the patient; the resulting observable emits a String.
     */
    public Observable<String> savePatientNote(String patientId, CaseNoteRecord record) {
        return HttpClient.getPatientContentService().savePatientCaseHistory(FUNCWINDOW_PATIENT, patientId, record)
                .lift(new HttpResponseListOperator<String>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<String>applySchedulers());
    }

    /**
     * Releases a case-note edit lock; record must be non-null, because its template type and
     * edit-lock id are read here, and the templateType argument is also sent alongside
     * record.getTemplateType().
     */
    public Observable<CaseNoteRecord> deletePatientNoteLock(String patientId, String templateType, CaseNoteRecord record) {
        return HttpClient.getPatientContentService().deleteCaseHistoryLock(FUNCWINDOW_PATIENT, patientId, record.getTemplateType(), templateType, record.getEditLockId(), true, "6.0")
                .lift(new HttpResponseListOperator<CaseNoteRecord>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<CaseNoteRecord>applySchedulers());
    }

    /**
     * Fetches the visit-status list, which needs no patient or window argument.
     */
    public Observable<List<NoteVisitStatusModule>> getVisitStatus() {
        return HttpClient.getPatientContentService().getVisitStatus()
                .lift(new HttpResponseListOperator<List<NoteVisitStatusModule>>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<List<NoteVisitStatusModule>>applySchedulers());
    }

    /**
     * Lists the template types available for the given patient in the patient window.
     */
    public Observable<List<TemplateType>> getPatientTemplateType(String patientId) {
        return HttpClient.getPatientContentService().getPatientTemplateType(FUNCWINDOW_PATIENT, patientId)
                .lift(new HttpResponseListOperator<List<TemplateType>>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<List<TemplateType>>applySchedulers());
    }
}
