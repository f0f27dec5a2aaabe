/*
 * Sends patient content requests through the patient content service from HttpClient: deleting and
 * saving follow-up communication, SMS and call records, loading visit statuses, and reading,
 * saving and unlocking case notes and their template types. Each method builds a new chain of
 * service call, lift through HttpResponseListOperator, a two-second throttleFirst, then
 * RxUtils.applySchedulers(). The case-note and template-type calls always pass FUNCWINDOW_PATIENT
 * as the window argument. The note read and the lock delete also pass TRANSFORM with a true flag.
 */
package com.welveza.baseService.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welveza.baseService.HttpClient;
import com.welveza.baseService.model.followup.CommunicationRecordContent;
import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.welveza.baseService.model.patient.NoteVisitStatusModule;
import com.welveza.baseService.model.patient.TemplateType;
import com.welveza.baseService.operator.HttpResponseListOperator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * 描    述: 患者随访内容工具类
 */
public class PatientContentTools {

    /**
     * 删除随访记录
     */
    public static Observable<JSONObject> deleteRecord(Context context, String condition, String id) {
        // Both arguments are forwarded unchanged. The throttle only drops later emissions from
        // this same Observable, so two calls still build two separate chains.
        return HttpClient.getPatientContentService(context).deleteRecord(condition, id)
                .lift(new HttpResponseListOperator<JSONObject>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 保存随访记录
     */
    public static Observable<String> saveCommunicationRecord(Context context, String followupCondition, String parentId, CommunicationRecordContent data) {
        // The SMS and call saves below take the same CommunicationRecordContent body. They key it
        // by patientId and groupId instead of condition and parentId.
        return HttpClient.getPatientContentService(context).saveCommunicationRecord(followupCondition, parentId, data)
                .lift(new HttpResponseListOperator<String>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }



    /**
     * 保存发送短信记录
     */
    public static Observable<String> saveSmsRecord(Context context, String patientId,
                                                   int groupId,
                                                   CommunicationRecordContent smsTimeLog) {
        return HttpClient.getPatientContentService(context).saveSmsRecord(patientId, groupId, smsTimeLog)
                .lift(new HttpResponseListOperator<String>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 保存拨打电话记录
     */
    public static Observable<String> saveCallRecord(Context context, String patientId,
                                                    int groupId,
                                                    CommunicationRecordContent smsTimeLog) {
        // This uses the same argument order as saveSmsRecord; only the service method differs.
        return HttpClient.getPatientContentService(context).saveCallRecord(patientId, groupId, smsTimeLog)
                .lift(new HttpResponseListOperator<String>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 获取患者随访状态链表
     */
    public static Observable<List<NoteVisitStatusModule>> getVisitStatus(Context context) {
        // This takes no patient argument, so the list comes from the service alone.
        return HttpClient.getPatientContentService(context).getVisitStatus()
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 保存病例内容
     */
    public static Observable<String> savePatientNote(Context context, String patientId, CaseNoteRecord caseRecord) {
        // The Java method is named savePatientNote but calls savePatientCaseHistory, with
        // FUNCWINDOW_PATIENT placed ahead of the caller's arguments.
        return HttpClient.getPatientContentService(context).savePatientCaseHistory(FUNCWINDOW_PATIENT, patientId, caseRecord)
                .lift(new HttpResponseListOperator<String>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 获取病例内容
     */
    public static Observable<CaseNoteRecord> getPatientNote(Context context, String patientId, String recordId) {
        // Both the window and the TRANSFORM value are fixed here, so callers cannot send another
        // window or TRANSFORM value through this method.
        return HttpClient.getPatientContentService(context).getPatientCaseHistory(FUNCWINDOW_PATIENT, patientId, recordId, true, TRANSFORM)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 删除病例编辑锁
     */
    public static Observable<CaseNoteRecord> deletePatientNoteLock(Context context, String patientId, String recordId, CaseNoteRecord caseRecord) {
        // caseRecord must not be null, because its template type and edit lock id are read while
        // the request is built. recordId is passed between those two values.
        return HttpClient.getPatientContentService(context).deleteCaseHistoryLock(FUNCWINDOW_PATIENT, patientId, caseRecord.getTemplateType(), recordId, caseRecord.getEditLockId(), true, TRANSFORM)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 获取随访记录类型
     */
    public static Observable<List<TemplateType>> getPatientTemplateType(Context context, String patientId) {
        // This uses the same fixed window as the case-note calls above.
        return HttpClient.getPatientContentService(context).getPatientTemplateType(FUNCWINDOW_PATIENT, patientId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }



    public final static String FUNCWINDOW_FOLLOWUP = "follow_up";

    /**
     * Every case-note and template-type method in this class sends this value as the window
     * argument.
     */
    public final static String FUNCWINDOW_PATIENT = "patient";

    public final static String FUNCWINDOW_PATIENT_GROUP = "g_patient";

    public final static String SORT_ASC = "asc";

    public final static String SORT_DESC = "desc";

    /**
     * Sent with getPatientNote and deletePatientNoteLock, so changing it changes what both
     * requests send.
     */
    public final static String TRANSFORM = "6.0";

}
