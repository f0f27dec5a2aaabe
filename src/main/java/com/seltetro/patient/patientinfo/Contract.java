/*
 * Declares the DataSource contract for patient info: the remote loads, the remote save, the tag
 * lookup and the delete each return an RxJava Observable of an HttpResult, while
 * savePatientToLocal emits the Patient itself with no HttpResult wrapper.
 */
package com.seltetro.patient.patientinfo;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.record.PictureRecord;

import java.util.List;

import rx.Observable;

public class Contract {

    public interface DataSource {

        Observable<HttpResult<Patient>> loadPatientFromRemote(int patientId);

        Observable<HttpResult<List<PictureRecord>>> loadPatientPicturesFromRemote(int patientId,int page,int pageSize);


        Observable<Patient> savePatientToLocal(Patient patient);


        Observable<HttpResult<Patient>> savePatientToRemote(Patient patient);

        Observable<HttpResult<List<String>>> loadPatientTag(int patientId);

        Observable<HttpResult<JSONObject>> deletePatient(int patientId);
    }
}
