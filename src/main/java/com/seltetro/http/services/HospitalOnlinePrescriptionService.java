/*
 * Retrofit endpoints for online prescriptions: reading and updating one prescription by its
 * number, and reading or adding common drug-usage phrases. Each returns an RxJava Observable of
 * HttpResult.
 */
package com.seltetro.http.services;

import com.google.gson.JsonObject;
import com.seltetro.http.HttpResult;
import com.welveza.patientMedPlus.patientRecipe.model.RecipeBean;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface HospitalOnlinePrescriptionService {

    /**
     * 获取处方详情
     */
    @GET("/prescription/{prescriptionNo}")
    Observable<HttpResult<RecipeBean>> getRecipeBean(@Path("prescriptionNo") String prescriptionNo);

    /**
     * 获取常用导医嘱
     */
    @GET("/phrase/drug_usage_phrase")
    Observable<HttpResult<List<String>>> getDrugPhrase();

    /**
     * 保存常用导医嘱，一次只允许提交一个文本
     */
    @POST("/phrase/drug_usage_phrase")
    Observable<HttpResult<String>> saveDrugPhrase(@Body JsonObject jsonObject);


    /**
     * Uses the same prescriptionNo path as getRecipeBean, so a RecipeBean is read by GET and
     * replaced there by PUT; the reply is a plain string.
     */
    @PUT("/prescription/{prescriptionNo}")
    Observable<HttpResult<String>> updateRecipeBean(@Path("prescriptionNo")String prescriptionNo, @Body RecipeBean recipeBean);

}
