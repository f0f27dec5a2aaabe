/*
 * Implements the data source by forwarding both queries straight to the patient service from
 * HttpClient, with no caching or transformation; the presenter applies schedulers and subscribes.
 */
package com.seltetro.patient.search.category.status;

import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.search.models.SearchGetStatusList;
import com.seltetro.patient.search.models.SearchPatientInfo;

import java.util.List;

import rx.Observable;

public class SearchByStatusDataSource implements Contract.DataSource {

  @Override
  public Observable<HttpResult<List<SearchPatientInfo>>> searchPatientsByStatus(int status, int page, int pageSize) {
    // page and pageSize pass through unchanged.
    return HttpClient.getPatientService().searchPatientByStatus(status, page, pageSize);
  }

  @Override
  public Observable<HttpResult<List<SearchGetStatusList>>> getStatusList() {
    return HttpClient.getPatientService().getStatusList();
  }
}
