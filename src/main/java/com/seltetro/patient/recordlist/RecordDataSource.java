/*
 * Issues the delete-record request through the patient content service and returns the response
 * stream.
 */
package com.seltetro.patient.recordlist;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class RecordDataSource {

  public Observable<JSONObject> deleteRecord(String patientUid, String recordUid) {

    // throttleFirst passes only the first emission in each one-second window before the response
    // goes through HttpResponseListOperator.
    return HttpClient.getPatientContentService()
        .deleteRecord(patientUid, recordUid)
        .throttleFirst(1, TimeUnit.SECONDS)
        .lift(new HttpResponseListOperator<>());
  }

}
