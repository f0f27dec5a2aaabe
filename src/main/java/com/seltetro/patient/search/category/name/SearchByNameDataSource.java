/*
 * Requests one page of name-search results from the shared HTTP search service and passes the
 * response through the list operator before the presenter subscribes.
 */
package com.seltetro.patient.search.category.name;

import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.seltetro.patient.search.models.SearchPatientResult;

import rx.Observable;

public class SearchByNameDataSource implements Contract.DataSource {

  @Override
  public Observable<SearchPatientResult<SearchPatientInfoWithIndex>> searchPatientsByName(int offset,
      int size) {
    return HttpClient.getSearchPatientService().searchPatientsByName(offset, size)
        .lift(new HttpResponseListOperator<>());
  }
}
