/*
 * Network access for the search screen: each method asks an HttpClient service for data and lifts
 * the response through HttpResponseListOperator before returning the Observable. No schedulers are
 * applied here.
 */
package com.seltetro.patient.search;

import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.search.models.SearchCategoryDetail;
import com.seltetro.patient.search.models.SearchTopKeyword;

import java.util.List;

import rx.Observable;

public class SearchHomeDataSource implements Contract.DataSource{

    @Override
    public Observable<List<SearchTopKeyword>> getTopKeywords(String count) {
        return HttpClient.getSearchPatientService()
                .getTopSearchKeyword(count)
                .lift(new HttpResponseListOperator());
    }

    @Override
    public Observable<SearchCategoryDetail> getSearchCategoryInfo(String phoneNumber) {
        return HttpClient.getSearchPatientService()
                .getSearchCategoryInfo(phoneNumber)
                .lift(new HttpResponseListOperator());
    }

    @Override
    public Observable<SearchCategoryDetail> getSearchCategoryInfoForGetStatusNum() {
        // Unlike the other two methods, this one takes no argument and uses the patient service
        // rather than the search service.
        return HttpClient.getPatientService()
                .getSearchCategoryInfoForGetStatusNum()
                .lift(new HttpResponseListOperator());
    }

}
