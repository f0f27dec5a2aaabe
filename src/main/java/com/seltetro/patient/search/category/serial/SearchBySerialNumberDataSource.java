/*
 * Requests one page of the user's serial-number search results from the shared HTTP search service
 * and passes the response through the list operator before the presenter subscribes.
 */
package com.seltetro.patient.search.category.serial;

import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientResult;

import rx.Observable;

public class SearchBySerialNumberDataSource implements Contract.DataSource {

  @Override
  public Observable<SearchPatientResult<SearchPatientInfo>> searchPatientsBySerialNumber(
      String userId, int offset, int size) {
    return HttpClient.getSearchPatientService().searchPatientsBySerialNumber(userId, offset, size)
        .lift(new HttpResponseListOperator<>());
  }
}
