/*
 * Retrofit endpoints for online hospital drug search by keyword and for the dosage-frequency
 * options, which arrive as a list of string lists; both return RxJava Observables of HttpResult.
 */
package com.seltetro.http.services;

import com.seltetro.http.HttpResult;
import com.welveza.patientMedPlus.patientRecipe.model.DrugBean;
import com.welveza.patientMedPlus.patientRecipe.model.SearchResult;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface HospitalOnlineMedicineService {

    /**
     * 医院线上 搜索药品
     */
    @GET("/drug/search")
    Observable<HttpResult<SearchResult<DrugBean>>> searchDrugs(@Query("key") String key);

    /**
     * 获取用药频次
     */
    @GET("/drug/dosage_times_option")
    Observable<HttpResult<List<List<String>>>> getDosageTimes();
}
