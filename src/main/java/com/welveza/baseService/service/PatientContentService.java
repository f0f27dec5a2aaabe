/*
 * Declares Retrofit calls for a patient's content records. They read, save and delete case notes,
 * list records as raw fastjson arrays, release an edit lock, and save communication, SMS and call
 * records. Most paths take a funcWindow segment and a container id, so the caller chooses the
 * segment each request goes to. Each call returns an Observable that sends the request when
 * subscribed.
 */
package com.welveza.baseService.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welveza.baseService.model.followup.CommunicationRecordContent;
import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.welveza.baseService.model.patient.NoteVisitStatusModule;
import com.welveza.baseService.model.patient.TemplateType;
import com.welveza.baseService.operator.HttpResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface PatientContentService {

	/**
	 * forEdit is a primitive, so it is always sent as true or false, while a null templateType
	 * leaves the transform parameter out.
	 */
	@GET("/{funcWindow}/{containerId}/data/{dataUid}")
	Observable<HttpResult<CaseNoteRecord>> getPatientCaseHistory(@Path("funcWindow") String funcWindow,
																 @Path("containerId") String patientId,
																 @Path("dataUid") String dataUid,
																 @Query("forEdit") boolean forEdit,
																 @Query("transform") String templateType);

	@POST("/v2/{funcWindow}/{containerId}/case_history")
	Observable<HttpResult<String>> savePatientCaseHistory(@Path("funcWindow") String funcWindow,
														  @Path("containerId") String patientId,
														  @Body CaseNoteRecord caseHistory);

	/**
	 * Shares its path with getScreenRecordListJson below, but this one takes an int patient id and
	 * no templateType; from and size go in the path, not the query.
	 */
	@GET("/patient/{patientId}/{from}/{size}")
	Observable<HttpResult<JSONArray>> getRecordListJson(@Path("patientId") int patientId,
														@Path("from") int from,
														@Path("size") int size,
														@Query("transform") String transform,
														@Query("sort") String sort);

	@GET("/patient/{patientId}/{from}/{size}")
	Observable<HttpResult<JSONArray>> getScreenRecordListJson(@Path("patientId") String patientId,
															  @Path("from") int from,
															  @Path("size") int size,
															  @Query("templateType") String templateType,
															  @Query("sort") String sort,
															  @Query("transform") String transform);
	
	@GET("/v2/{funcWindow}/{containerId}/template_type")
	Observable<HttpResult<List<TemplateType>>> getPatientTemplateType(@Path("funcWindow") String funcWindow,
																	  @Path("containerId") String containerId);

	@DELETE("/patient/{containerId}/{recordId}")
	Observable<HttpResult<JSONObject>> deleteRecord(@Path("containerId") String patientId, @Path("recordId") String recordId);

	/**
	 * Deletes the lock named by lockId and emits a CaseNoteRecord; forEdit and transform are sent
	 * the same way as in getPatientCaseHistory.
	 */
	@DELETE("/v2/{funcWindow}/{containerId}/{templateType}/{dataUid}/lock/{lockId}")
	Observable<HttpResult<CaseNoteRecord>> deleteCaseHistoryLock(@Path("funcWindow") String funcWindow,
																 @Path("containerId") String patientId,
																 @Path("templateType") String templateType,
																 @Path("dataUid") String dataUid,
																 @Path("lockId") String lockId,
																 @Query("forEdit") boolean forEdit,
																 @Query("transform") String transform);

	@POST("/v2/{funcWindow}/{containerId}/communication_content")
	Observable<HttpResult<String>> saveCommunicationRecord(@Path("funcWindow") String funcWindow,
														   @Path("containerId") String containerUid,
														   @Body CommunicationRecordContent request);

	/**
	 * Unlike saveCommunicationRecord, this call takes the container id as an int, which Retrofit
	 * writes into the path as its decimal string.
	 */
	@POST("/v2/{funcWindow}/{containerId}/followup_sms_record")
	Observable<HttpResult<String>> saveSmsRecord(@Path("funcWindow") String funcWindow,
																 @Path("containerId") int containerUid,
																 @Body CommunicationRecordContent request);
	@POST("/v2/{funcWindow}/{containerId}/followup_call_record")
	Observable<HttpResult<String>> saveCallRecord(@Path("funcWindow") String funcWindow,
																@Path("containerId") int containerUid,
																@Body CommunicationRecordContent request);

	/**
	 * Takes no parameters and has no funcWindow segment, so it fetches the same path for every
	 * patient.
	 */
	@GET("/config/case_history/visit_status")
	Observable<HttpResult<List<NoteVisitStatusModule>>> getVisitStatus();

}
