/*
 * Wraps each cooperation and patient-service HTTP call in the same Rx chain: the service
 * observable is lifted through HttpResponseListOperator, throttled with throttleFirst over one
 * second, and composed with RxUtils.applySchedulers before the caller subscribes. Team, member,
 * permission, owner and patient lookups go through HttpClient.getCooperationService, while saving
 * and cancelling cooperators go through HttpClient.getPatientService. Nothing is requested until
 * the returned observable is subscribed, and the class holds no state between calls. Most methods
 * are static; getGroupPatient and searchGroupPatient are instance methods, so callers such as
 * TeamSearchPresenter keep an instance.
 */
package com.welveza.cooperationPlus.loadData;

import com.alibaba.fastjson.JSONObject;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.PatientInfo;
import com.welveza.cooperationPlus.model.BaseModel;
import com.welveza.cooperationPlus.model.CooperatorIdsBean;
import com.welveza.cooperationPlus.model.Team;
import com.welveza.cooperationPlus.model.TeamMemberIdsBean;
import com.welveza.cooperationPlus.model.TeamPermissionBean;
import com.welveza.cooperationPlus.model.User;
import com.welveza.utils.RxUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class CooperationDataSource {

    /**
     * throttleFirst passes the first emission and drops any further emission within one second
     * after it; the same one-second chain is repeated unchanged in every method below, so changing
     * the window means editing each one.
     */
    public static Observable<List<Team>> loadTeamList(String folderId) {
        return HttpClient.getCooperationService().getTeamList(folderId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    public static Observable<List<Team>> loadTeamChildern(int groupId){
        return  HttpClient.getCooperationService().getTeamChildern(groupId)
            .lift(new HttpResponseListOperator<>())
            .throttleFirst(1,TimeUnit.SECONDS)
            .compose(RxUtils.applySchedulers());
    }

    /**
     * Instance method, unlike most others here; besides the group id and the page number and size,
     * it also sends a folder and a search string.
     */
    public  Observable<BaseModel<PatientInfo>> getGroupPatient(int groupId,int page ,int pageSize,String folder,String searchStr){
        return  HttpClient.getCooperationService().getGroupPatient(groupId, page, pageSize,folder,searchStr)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
    /**
     * Used by TeamSearchPresenter for paged searches inside one group: page is the page number the
     * presenter counts from 1, and pageSize is how many patients it asks for per page.
     */
    public  Observable<BaseModel<PatientInfo>> searchGroupPatient(int id,int page,int pageSize,String searchStr){
        return HttpClient.getCooperationService().searchGroupPatient(id, page, pageSize, searchStr)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1,TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());


    }
    public static Observable<List<User>> loadCooperativeUserList(int patientId) {
        return HttpClient.getCooperationService().loadCooperativeUserList(patientId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1,TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    public static Observable<List<Team>> loadCooperativeTeamList(int patientId){
        return HttpClient.getCooperationService().loadCooperativeTeamList(patientId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1,TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
    /**
     * 可协作的团队列表
     */
    public static Observable<List<Team>> loadEnableCooperativeTeamList(int patientId){
        // Overload without a folder id; the folder-scoped variant follows.
        return HttpClient.getCooperationService().loadEnableCooperativeTeamList(patientId)
            .lift(new HttpResponseListOperator<>())
            .throttleFirst(1,TimeUnit.SECONDS)
            .compose(RxUtils.applySchedulers());
    }

    /**
     * 可协作的团队列表
     */
    public static Observable<List<Team>> loadEnableCooperativeTeamList(int patientId,String folderId){
        return HttpClient.getCooperationService().loadEnableCooperativeTeamList(patientId,folderId)
            .lift(new HttpResponseListOperator<>())
            .throttleFirst(1,TimeUnit.SECONDS)
            .compose(RxUtils.applySchedulers());
    }
    /**
     * 保存协作人
     */
    public static Observable<Void> saveCooperative(CooperatorIdsBean requestBody){
        // Unlike the team and member calls, saving cooperators goes through the patient service;
        // CooperatorIdsBean.getCooperatorIdsBean builds such a bean with type GROUP and only the
        // teams not yet cooperating.
        return HttpClient.getPatientService().saveCooperative(requestBody)
            .lift(new HttpResponseListOperator<>())
            .throttleFirst(1,TimeUnit.SECONDS)
            .compose(RxUtils.applySchedulers());
    }

    /**
     * 取消协作人
     */
    public static Observable<Void> deleteCooperative(CooperatorIdsBean requestBody) {
        // Also sent through the patient service, with the same CooperatorIdsBean shape used for
        // saving.
        return HttpClient.getPatientService().deleteCooperative(requestBody)
            .lift(new HttpResponseListOperator<>())
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(RxUtils.applySchedulers());
    }

    /**
     * 获取团队成员List
     */
    public static Observable<List<User>> loadTeamMemberList(int groupId) {
        return HttpClient.getCooperationService().geMemberList(groupId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
    /**
     * 获取群组内允许的角色列表
     */
    public static Observable<List<TeamPermissionBean>> getGroupPermis(){
        return HttpClient.getCooperationService().getGroupPermis()
            .lift(new HttpResponseListOperator<>())
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(RxUtils.applySchedulers());
    }
    /**
     *修改 移除 群组成员
     */
    public static Observable<JSONObject> removeGroupMember(TeamMemberIdsBean teamMemberIdsBean){
    // Emits a JSONObject as the response body, while modifyGroupMember below emits an Integer for
    // the same request bean type.
    return HttpClient.getCooperationService().removeGroupMember(teamMemberIdsBean)
        .lift(new HttpResponseListOperator<>())
        .throttleFirst(1, TimeUnit.SECONDS)
        .compose(RxUtils.applySchedulers());

    }
    /**
     *修改 添加群组成员
     */
    public static Observable<Integer> modifyGroupMember(TeamMemberIdsBean teamMemberIdsBean){
    return HttpClient.getCooperationService().modifyGroupMember(teamMemberIdsBean)
        .lift(new HttpResponseListOperator<>())
        .throttleFirst(1, TimeUnit.SECONDS)
        .compose(RxUtils.applySchedulers());

    }
    /**
     *获取项目owner 的userid
     */
    public static Observable<String> getProjectUserId(String organization){
        // Looks up the owner user id by organization string and emits it as a plain String.
        return HttpClient.getCooperationService().getProjectUserId(organization)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
}
