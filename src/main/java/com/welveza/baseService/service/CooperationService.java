/*
 * Declares Retrofit calls that list the users and teams cooperating on a patient. Each takes the
 * patient id as an int path segment and emits a list wrapped in HttpResult.
 */
package com.welveza.baseService.service;

import com.welveza.baseService.model.group.Team;
import com.welveza.baseService.model.group.User;
import com.welveza.baseService.operator.HttpResult;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CooperationService {

    @GET("/member/cooperative/{patientId}")
    Observable<HttpResult<List<User>>> loadCooperativeUserList(@Path("patientId") int patientId);

    @GET("/group/cooperative/{patientId}")
    Observable<HttpResult<List<Team>>> loadCooperativeTeamList(@Path("patientId") int patientId);

    @GET("/group/cooperative/enable/{patientId}")
    Observable<HttpResult<List<Team>>> loadEnableCooperativeTeamList(@Path("patientId") int patientId);

    /**
     * Uses the same path as the overload above but adds projectId as a query parameter; Retrofit
     * leaves a null projectId out of the URL.
     */
    @GET("/group/cooperative/enable/{patientId}")
    Observable<HttpResult<List<Team>>> loadEnableCooperativeTeamList(@Path("patientId") int patientId, @Query("projectId") String projectId);
}
