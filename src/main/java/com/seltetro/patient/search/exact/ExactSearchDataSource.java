/*
 * Fetches one page of keyword search results from the search patient service, passing user id,
 * index, page size and keyword in the service's order. It lifts the response through
 * HttpResponseListOperator before returning it.
 */
package com.seltetro.patient.search.exact;

import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientResult;

import rx.Observable;

public class ExactSearchDataSource implements Contract.DataSource {

    @Override
    public Observable<SearchPatientResult<SearchPatientInfo>> searchPatientsByKeyword(final String userId, final String keyword, final int index, final int size) {
        return HttpClient.getSearchPatientService()
                .searchPatientsByKeywords(userId, index, size, keyword)
                .lift(new HttpResponseListOperator<>());
    }
}
