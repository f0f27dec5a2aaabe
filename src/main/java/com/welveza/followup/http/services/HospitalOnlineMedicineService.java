/*
 * Retrofit calls for drug data: dosage time options arrive as a list of string lists, and drug
 * search returns FuSearchResult<Drug> pages wrapped in HttpResult.
 */
package com.welveza.followup.http.services;

import com.welveza.followup.http.HttpResult;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.prescriptionPlus.module.FuSearchResult;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Both searchDrugs overloads call /drug/search, and the one-argument form sends only key, with no
 * pageIndex or pageSize.
 */
public interface HospitalOnlineMedicineService {

    //获取服药时间
    @GET("/drug/dosage_times_option")
    Observable<HttpResult<List<List<String>>>> getDosageTimes();

    //获取药品列表数据
    @GET("/drug/search")
    Observable<HttpResult<FuSearchResult<Drug>>> searchDrugs(
            @Query("key") String key);

    //云医嘱--搜索药品
    @GET("/drug/search")
    Observable<HttpResult<FuSearchResult<Drug>>> searchDrugs(@Query("key") String key, @Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

}
