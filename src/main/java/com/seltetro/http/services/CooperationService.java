/*
 * Retrofit endpoints for group and team collaboration. They page and search a group's patients,
 * save a patient, and list, remove or re-permission group members. They also find which teams or
 * users cooperate on a patient. Group and patient ids travel as int path or query values and
 * project ids as strings, and every call returns an RxJava Observable of an HttpResult.
 */
package com.seltetro.http.services;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpResult;
import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.patientinfo.Patient;
import com.welveza.cooperationPlus.model.BaseModel;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.model.TeamMemberIdsBean;
import com.welveza.cooperationPlus.model.TeamPermissionBean;
import com.welveza.cooperationPlus.model.User;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface CooperationService
{
    /**
     * Page index and size fill path segments, while orderField and orderRule become query
     * parameters. Retrofit leaves out a query parameter whose value is null, so passing null for
     * both sends no ordering keys at all.
     */
    @GET("/group/patient/v2/{groupId}/{pageIndex}/{pageSize}")
    Observable<HttpResult<BaseModel<PatientInfo>>> getGroupPatient(@Path("groupId") int groupId,
                                                                       @Path("pageIndex") int pageIndex,
                                                                       @Path("pageSize") int pageSize,
                                                                       @Query("orderField") String orderField,
                                                                       @Query("orderRule") String orderRule);

    /**
     * Same paged URL as getGroupPatient, but it sends a name query in place of the two ordering
     * parameters.
     */
    @GET("/group/patient/v2/{groupId}/{pageIndex}/{pageSize}")
    Observable<HttpResult<BaseModel<PatientInfo>>> searchGroupPatient(@Path("groupId") int groupId,
                                                                      @Path("pageIndex") int pageIndex,
                                                                      @Path("pageSize") int pageSize,
                                                                      @Query("name") String name);

    @POST("/group/patient")
    Observable<HttpResult<Patient>> saveGroupPatient(@Body Patient patient);

    @GET("/group/member/list")
    Observable<HttpResult<List<User>>> geMemberList(@Query("groupId") int groupId);

    @GET("/team/children")
    Observable<HttpResult<List<Team>>> getTeamChildern(@Query("groupId") int groupId);

    /**
     * Takes the same TeamMemberIdsBean body as the permission change below, but as a POST to the
     * remove path.
     */
    @POST("/group/member/remove")
    Observable<HttpResult<JSONObject>> removeGroupMember(@Body TeamMemberIdsBean ids);

    /**
     * Sends a TeamMemberIdsBean body by PUT to the permission path and yields an Integer instead
     * of a JSON object.
     */
    @PUT("/group/member/permission")
    Observable<HttpResult<Integer>> modifyGroupMember(@Body TeamMemberIdsBean ids);

    @GET("/group/permissions")
    Observable<HttpResult<List<TeamPermissionBean>>> getGroupPermis();

    /**
     * 获取协作提示的接口
     */
    @GET("/group/point")
    Observable<HttpResult<JSONObject>> getCooperationTips();

    /**
     * 获取当前项目是个人还是科频
     * @param currentProjectId
     */
    @GET("/project/user_id")
    Observable<HttpResult<String>> getProjectUserId(@Query("projectId") String currentProjectId);

    @GET("/team/projectteams")
    Observable<HttpResult<List<Team>>> getTeamList(@Query("projectId") String currentProjectId);

    @GET("/group/cooperative/{patientId}")
    Observable<HttpResult<List<Team>>> loadCooperativeTeamList(@Path("patientId") int patientId);

    /**
     * Same path as the overload below without any query string.
     */
    @GET("/group/cooperative/enable/{patientId}")
    Observable<HttpResult<List<Team>>> loadEnableCooperativeTeamList(@Path("patientId") int patientId);

    /**
     * Adds a projectId query to the call above; a null projectId is dropped by Retrofit, which
     * gives exactly the one-argument request.
     */
    @GET("/group/cooperative/enable/{patientId}")
    Observable<HttpResult<List<Team>>> loadEnableCooperativeTeamList(@Path("patientId") int patientId, @Query("projectId") String projectId);

    @GET("/member/cooperative/{patientId}")
    Observable<HttpResult<List<User>>> loadCooperativeUserList(@Path("patientId") int patientId);

}
