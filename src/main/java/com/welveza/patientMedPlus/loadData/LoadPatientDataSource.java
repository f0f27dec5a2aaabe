/*
 * Wraps the patient, tag, cooperation and search endpoints as RxJava observables, with one method
 * that writes to the local database instead. Each remote method gets its call from HttpClient,
 * lifts the reply through HttpResponseListOperator, keeps only the first emission in a one- or
 * two-second throttleFirst window and finishes with RxUtils.applySchedulers. The only shared state
 * is the dao field, used by savePatientToLocal alone. Every observable is cold, so nothing is sent
 * or written until it is subscribed.
 */
package com.welveza.patientMedPlus.loadData;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.google.gson.JsonObject;
import com.seltetro.db.PatientDetailInfoDao;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.patientinfo.Patient;
import com.welveza.cooperationPlus.model.BaseModel;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.utils.RxUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;

public class LoadPatientDataSource {
    /**
     * Obtained once per instance from the application-wide instance; savePatientToLocal is its
     * only user.
     */
    PatientDetailInfoDao dao = PatientDetailInfoDao.getInstance(XSLApplicationLike.getInstance());

    /**
     * Group-aware overload: groupId is sent as the last argument of the service call, after the
     * two flags.
     */
    public Observable<Patient> loadPatientFromRemote(int patientId, int groupId, boolean withRecord, boolean containTagNames) {
        return HttpClient.getPatientService().getPatient(patientId, withRecord, containTagNames, groupId)
                .lift(new HttpResponseListOperator<Patient>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<Patient>applySchedulers());
    }

    /**
     * Same request without a group id, for a patient outside any group.
     */
    public Observable<Patient> loadPatientFromRemote(int patientId, boolean withRecord, boolean containTagNames) {
        return HttpClient.getPatientService().getPatient(patientId, withRecord, containTagNames)
                .lift(new HttpResponseListOperator<Patient>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<Patient>applySchedulers());
    }

    /**
     * Returns the same patient data as a raw Gson JsonObject instead of a mapped Patient.
     */
    public Observable<JsonObject> loadPatientJsonFromRemote(int patientId, boolean withRecord, boolean containTagNames) {
        return HttpClient.getPatientService().getPatientJson(patientId, withRecord, containTagNames)
                .lift(new HttpResponseListOperator<JsonObject>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<JsonObject>applySchedulers());
    }

    public Observable<List<String>> loadPatientTag(int patientId) {
        return HttpClient.getPatientService().getPatientTag(patientId)
                .lift(new HttpResponseListOperator<List<String>>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<List<String>>applySchedulers());
    }

    /**
     * Fetches every tag name, not tied to one patient.
     */
    public Observable<List<String>> loadPatientAllTag() {
        return HttpClient.getPatientService().getPatientTagAll()
                .lift(new HttpResponseListOperator<List<String>>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<List<String>>applySchedulers());
    }

    /**
     * Builds a fastjson body in which groupId is optional: for example, tags ["a"], patientId 5
     * and groupId 0 produce only tagNameList and patientId, while groupId 7 also adds "groupId":
     * 7.
     */
    public Observable<JSONObject> savePatientTag(List<String> tagNameList, int patientId, int groupId) {
        JSONObject obj = new JSONObject();
        obj.put("tagNameList", tagNameList);
        obj.put("patientId", patientId);
        if (groupId != 0) {
            obj.put("groupId", groupId);
        }
        return HttpClient.getPatientService().savePatientTag(obj)
                .lift(new HttpResponseListOperator<JSONObject>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<JSONObject>applySchedulers());
    }

    /**
     * Overload that sends an already built fastjson JSONObject; the Patient overload below sends
     * the model itself.
     */
    public Observable<Patient> savePatientToRemote(JSONObject patient) {
        return HttpClient.getPatientService().savePatient(patient)
                .lift(new HttpResponseListOperator<Patient>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<Patient>applySchedulers());
    }

    /**
     * Releases a lock on the patient using the caller's lock id; the reply carries no value.
     */
    public Observable<Void> releasePatientLocked(int patientId, String deleteLockId) {
        return HttpClient.getPatientService().release(patientId, deleteLockId)
                .lift(new HttpResponseListOperator<Void>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<Void>applySchedulers());
    }

    public Observable<Patient> savePatientToRemote(Patient patient) {
        return HttpClient.getPatientService().savePatient(patient)
                .lift(new HttpResponseListOperator<Patient>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<Patient>applySchedulers());
    }

    /**
     * Unlike savePatientToRemote, this goes through the cooperation service rather than the
     * patient service.
     */
    public Observable<Patient> saveGroupPatientToRemote(Patient patient) {
        return HttpClient.getCooperationService().saveGroupPatient(patient)
                .lift(new HttpResponseListOperator<Patient>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<Patient>applySchedulers());
    }

    public Observable<JSONObject> deletePatient(int patientId) {
        return HttpClient.getPatientService().deletePatient(patientId)
                .lift(new HttpResponseListOperator<JSONObject>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<JSONObject>applySchedulers());
    }

    /**
     * The single string argument goes straight to the service, and the reply is a Boolean.
     */
    public Observable<Boolean> showCooperative(String cooperationPlus) {
        return HttpClient.getPatientService().showCooperative(cooperationPlus)
                .lift(new HttpResponseListOperator<Boolean>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<Boolean>applySchedulers());
    }

    /**
     * Static, so it can be called without an instance; permission is a plain String and groupId
     * may be null, both passed straight to the service call.
     */
    public static Observable<Boolean> cooperativePermission(@Query("patientId") int patientId, @Query("permission") String permission, @Query("groupId") Integer groupId) {
        return HttpClient.getPatientService().cooperativePermission(patientId,permission,groupId)
                .lift(new HttpResponseListOperator<Boolean>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<Boolean>applySchedulers());
    }

    /**
     * Deferred local write: dao.insert runs only when subscribed, its return value is emitted as
     * the single item, and the stream then completes.
     */
    public Observable<Patient> savePatientToLocal(final Patient patient) {
        return Observable.create(new Observable.OnSubscribe<Patient>() {
            @Override
            public void call(Subscriber<? super Patient> subscriber) {
                subscriber.onNext(dao.insert(patient));
                subscriber.onCompleted();
            }
        }).compose(RxUtils.<Patient>applySchedulers());
    }

    /**
     * Paged search: the two string arguments and the page and searchType values are forwarded
     * unchanged.
     */
    public Observable<BaseModel<PatientInfo>> searchMainPatient(String pageNum, String length, int page, int searchType) {
        return HttpClient.getPatientService().searchMainPatient(pageNum, length, page, searchType)
                .lift(new HttpResponseListOperator<BaseModel<PatientInfo>>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.<BaseModel<PatientInfo>>applySchedulers());
    }

    /**
     * Pages through communication records with the same argument shape as searchMainPatient.
     */
    public Observable<List<BaseFollowupChatMessage>> getCommunicationRecord( String pageNum, String length,int page, int searchType) {
        return HttpClient.getPatientService().getCommunicationRecord(pageNum, length, page, searchType)
                .lift(new HttpResponseListOperator<List<BaseFollowupChatMessage>>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.<List<BaseFollowupChatMessage>>applySchedulers());
    }

}
