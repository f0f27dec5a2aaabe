/*
 * Retrofit endpoints for prescriptions: a list filtered by patient and audit status and paged by
 * index and size, reading and saving drug-usage phrases, and creating, modifying, reading and
 * updating single prescriptions. Prescription bodies are serialized from PrescriptionsBean, while
 * phrase saving takes a raw Gson JsonObject. Each call is an RxJava Observable of HttpResult, and
 * with Retrofit's RxJava adapter no request is sent until something subscribes.
 */
package com.welveza.followup.http.services;

import com.google.gson.JsonObject;
import com.welveza.followup.http.HttpResult;
import com.welveza.followup.prescriptionPlus.module.DataBaseBean;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Creation is a POST and modification a PUT on the same /doctor_prescription path, and
 * updateRecipeBean instead carries the number in the path. Details come from two reads:
 * getRecipeBean puts the prescription number in the path, and getRecipeBeanContext sends it as a
 * query parameter to /prescription/context. Both reads deserialize into PrescriptionsBean.
 */
public interface HospitalOnlinePrescriptionService {

    /**
     * 获取医生医嘱管理数据
     */
    @GET("/doctor_prescriptions")
    Observable<HttpResult<DataBaseBean<List<PrescriptionsBean>>>> getDocPrescriptions(@Query("patientId") String patientId,
                                                                                      @Query("auditStatus") String status, @Query("pageIndex") int page, @Query("pageSize") int size);

    /**
     * 获取医生自定义用药Phrase
     */
    @GET("/phrase/drug_usage_phrase")
    Observable<HttpResult<List<String>>> getDrugPhrase();

    /**
     * 保存医生自定义用药Phrase
     */
    @POST("/phrase/drug_usage_phrase")
    Observable<HttpResult<String>> saveDrugPhrase(@Body JsonObject recipeBean);
    /**
     * 开具云医嘱
     */
    @POST("/doctor_prescription")
    Observable<HttpResult<String>> openPrescription(@Body PrescriptionsBean recipeBean);
    /**
     * 修改云医嘱
     */
    @PUT("/doctor_prescription")
    Observable<HttpResult<String>> modifyPrescription(@Body PrescriptionsBean recipeBean);

    /**
     * 更新医嘱
     */
    @PUT("/prescription/{prescriptionNo}")
    Observable<HttpResult<String>> updateRecipeBean(@Path("prescriptionNo") String prescriptionNo,@Body PrescriptionsBean recipeBean);

    /**
     * 获取医嘱详情
     */
    @GET("/prescription/{prescriptionNo}")
    Observable<HttpResult<PrescriptionsBean>> getRecipeBean(@Path("prescriptionNo") String prescriptionNo);

    /**
     * 获取医嘱详情
     */
    @GET("/prescription/context")
    Observable<HttpResult<PrescriptionsBean>> getRecipeBeanContext(@Query("prescriptionNo") String prescriptionNo);
}
