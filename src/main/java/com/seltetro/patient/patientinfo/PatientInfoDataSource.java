/*
 * Implements the patient DataSource by delegating remote calls to the HttpClient patient services
 * and the local save to PatientDetailInfoDao. Remote methods return the service Observables as
 * they are, with no schedulers added here, while savePatientToLocal wraps the database insert in
 * its own Observable with schedulers applied.
 */
package com.seltetro.patient.patientinfo;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.seltetro.db.PatientDetailInfoDao;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.record.PictureRecord;
import com.welveza.utils.RxUtils;

import java.util.List;

import rx.Observable;

public class PatientInfoDataSource implements Contract.DataSource {

    PatientDetailInfoDao mDao;

    public PatientInfoDataSource() {
        // The DAO comes from PatientDetailInfoDao.getInstance with the application object and is
        // fetched once per data source.
        this.mDao = PatientDetailInfoDao.getInstance(XSLApplicationLike.getInstance());
    }

    @Override
    public Observable<HttpResult<Patient>> loadPatientFromRemote(int patientId) {
        return HttpClient.getPatientService().getPatient(patientId);
    }

    @Override
    public Observable<HttpResult<List<PictureRecord>>> loadPatientPicturesFromRemote(
        int patientId, int isReversed, int pageSize) {
        // The interface calls the second parameter page; it is passed through unchanged as the
        // second argument of getPatientPictures.
        return HttpClient.getPatientContentService()
            .getPatientPictures(patientId, isReversed, pageSize);
    }

    @Override
    public Observable<Patient> savePatientToLocal(Patient patient) {
        // The insert runs only on subscription, on the schedulers set by RxUtils.applySchedulers.
        // It emits one item, then completes.
        return Observable.<Patient>create(subscriber -> {
            subscriber.onNext(mDao.insert(patient));
            subscriber.onCompleted();
        }).compose(RxUtils.applySchedulers());
    }

    @Override
    public Observable<HttpResult<Patient>> savePatientToRemote(Patient patient) {
        return HttpClient.getPatientService().savePatient(patient);
    }

    @Override
    public Observable<HttpResult<List<String>>> loadPatientTag(int patientId) {
        return HttpClient.getPatientService().getPatientTag(patientId);
    }

    @Override
    public Observable<HttpResult<JSONObject>> deletePatient(int patientId) {
        return HttpClient.getPatientService().deletePatient(patientId);
    }

}
