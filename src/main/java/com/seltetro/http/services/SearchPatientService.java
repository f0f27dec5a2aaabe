/*
 * Retrofit declarations for the search service under "/medchart-search/default". They return
 * category summaries, paged patient lists by serial number, tag, name, date, project or keyword,
 * and tag, month and keyword aggregates. Most calls are scoped by an authorId placed in the path,
 * and paging uses an offset and a size as path segments.
 */
package com.seltetro.http.services;

import com.seltetro.http.HttpResult;
import com.seltetro.patient.search.models.SearchByDateGroupInfo;
import com.seltetro.patient.search.models.SearchByTagMedicalRecord;
import com.seltetro.patient.search.models.SearchCategoryDetail;
import com.seltetro.patient.search.models.SearchPatientInfo;
import com.seltetro.patient.search.models.SearchPatientInfoWithIndex;
import com.seltetro.patient.search.models.SearchPatientResult;
import com.seltetro.patient.search.models.SearchTopKeyword;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface SearchPatientService {
    @GET("/medchart-search/default/patient/PATIENT/{authorId}")
    Observable<HttpResult<SearchCategoryDetail>> getSearchCategoryInfo(@Path("authorId") String authorId);

    /**
     * Offset and size are path segments; for example, from 20 and size 10 request
     * ".../serialnumber/20/10".
     */
    @GET("/medchart-search/default/patient/PATIENT/{authorId}/serialnumber/{offset}/{size}")
    Observable<HttpResult<SearchPatientResult<SearchPatientInfo>>> searchPatientsBySerialNumber(@Path("authorId") String authorId, @Path("offset") int from, @Path("size") int size);

    /**
     * tagNames is the last argument but sits before offset and size in the URL; Retrofit binds it
     * by name. As a single path value it is percent-encoded, so a "/" inside the joined tag string
     * does not split the path.
     */
    @GET("/medchart-search/default/patient/PATIENT/{authorId}/medical/tag/{tagNames}/{offset}/{size}")
    Observable<HttpResult<SearchByTagMedicalRecord>> searchPatientsByTagList(@Path("authorId") String authorId, @Path("offset") int from, @Path("size") int size, @Path("tagNames") String tagNames);

    @GET("/medchart-search/default/patient/PATIENT/{authorId}/medical")
    Observable<HttpResult<List<SearchTopKeyword>>> searchPatientsGetAllTag(@Path("authorId") String authorId);

    /**
     * Name listing without any authorId; only the offset and size are sent.
     */
    @GET("/medchart-search/default/fixed/name/{offset}/{size}")
    Observable<HttpResult<SearchPatientResult<SearchPatientInfoWithIndex>>> searchPatientsByName(@Path("offset") int from, @Path("size") int size);

    /**
     * Monthly aggregate of the author's patient counts, one SearchByDateGroupInfo per entry.
     */
    @GET("/medchart-search/default/patient/PATIENT/{authorId}/agg/month")
    Observable<HttpResult<List<SearchByDateGroupInfo>>> fetchPatientCountPerMonth(@Path("authorId") String authorId);

    /**
     * The body is a raw okhttp RequestBody, so the caller builds the content and its media type;
     * no converter touches it.
     */
    @POST("/medchart-search/default/patient/PATIENT/{authorId}/time")
    Observable<HttpResult<SearchPatientResult<SearchPatientInfoWithIndex>>> getPatientsByDate(@Path("authorId") String authorId, @Body RequestBody body);

    /**
     * The pageIndex segment is filled from the argument named from, and both defineUids and status
     * are sent as strings.
     */
    @GET("/medchart-search/default/project/{defineUids}/{status}/{pageIndex}/{pageSize}")
    Observable<HttpResult<SearchPatientResult<SearchPatientInfo>>> getProjectPatientList(@Path("defineUids") String defineUids, @Path("status") String status, @Path("pageIndex") int from, @Path("pageSize") int size);

    /**
     * Same path as the four-argument overload plus contextId and patientId query parameters.
     * Either one is omitted when null.
     */
    @GET("/medchart-search/default/project/{defineUids}/{status}/{pageIndex}/{pageSize}")
    Observable<HttpResult<SearchPatientResult<SearchPatientInfo>>> getProjectPatientList(
            @Path("defineUids") String defineUids,
            @Path("status") String status,
            @Path("pageIndex") int from,
            @Path("pageSize") int size,
            @Query("contextId") String contextId,
            @Query("patientId") String patientId);

    @GET("/medchart-search/default/keyword/PATIENT/{authorId}/top")
    Observable<HttpResult<List<SearchTopKeyword>>> getTopSearchKeyword(@Path("authorId") String authorId);

    /**
     * The keyword travels as a query parameter that Retrofit URL-encodes, while offset and size
     * stay in the path.
     */
    @GET("/medchart-search/default/keyword/PATIENT/{authorId}/{offset}/{size}")
    Observable<HttpResult<SearchPatientResult<SearchPatientInfo>>> searchPatientsByKeywords(@Path("authorId") String authorId, @Path("offset") int from, @Path("size") int size, @Query("keyword") String keyword);
}
