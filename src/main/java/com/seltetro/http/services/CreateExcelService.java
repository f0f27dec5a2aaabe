/*
 * Retrofit endpoints for Excel reports. A POST with only the project id in its path fetches the
 * template list. A CreateExcel body then requests the report, which comes back as a Gson
 * JsonObject.
 */
package com.seltetro.http.services;

import com.google.gson.JsonObject;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.recordlist.docLibrary.model.CreateExcel;
import com.seltetro.patient.recordlist.docLibrary.model.ExcelTemplate;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface CreateExcelService {

    @POST("/api/excel/template/list/{projectId}")
    Observable<HttpResult<List<ExcelTemplate>>> getTemplateList(@Path("projectId") String projectId);

    @POST("/api/excel/template/report")
    Observable<HttpResult<JsonObject>> createExcel(@Body CreateExcel createExcel);
}
