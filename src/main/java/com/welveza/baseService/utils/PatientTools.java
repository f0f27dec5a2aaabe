/*
 * Wraps the patient service from HttpClient: patient detail and save, release, SMS and call
 * records and templates, invitations, tags, collaborators, patient screening with paging and
 * counts, duplicate checks and project config. Every method builds a new Observable chain in the
 * same order: service call, lift through HttpResponseListOperator, throttleFirst, then compose
 * with RxUtils.applySchedulers(). Methods through getPatientTagAll use a two-second throttle
 * window, and those from savePatientTag onward use one second. Only savePatientTag builds a
 * request body; the rest forward their arguments, with screenFollowupPatient adding one fixed
 * flag.
 */
package com.welveza.baseService.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.welveza.baseService.HttpClient;
import com.welveza.baseService.model.base.BaseModel;
import com.welveza.baseService.model.config.SearchConfig;
import com.welveza.baseService.model.followup.CallSignBody;
import com.welveza.baseService.model.followup.DialPhoneRequestBody;
import com.welveza.baseService.model.followup.GroupSendMessage;
import com.welveza.baseService.model.followup.MessageLink;
import com.welveza.baseService.model.followup.PhoneCallBean;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.baseService.model.followup.ShortMessageTemplateResult;
import com.welveza.baseService.model.group.CooperatorIdsBean;
import com.welveza.baseService.model.patient.DuplicateResult;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.model.patient.SavePatientPreCheckResult;
import com.welveza.baseService.model.patient.ScreenTagsInfo;
import com.welveza.baseService.operator.HttpResponseListOperator;
import com.welveza.bff.module.project.config.PatientProjectConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class PatientTools {

    /**
     * The methods below take funcWindow and groupType as plain Strings and do not check them
     * against these four constants.
     */
    public static final String SCREEN_PERSONAL = "personal";

    public static final String SCREEN_GROUP = "group";

    public static final String SCREEN_PROJECT = "project";

    public static final String SCREEN_PROJECT_ALL = "project_all";

    /**
     * 获取患者详细信息
     *
     * @param cooperative 是否显示协作用户
     * @param importance  是否重要信息加锁
     */
    public static Observable<JsonObject> getPatientJson(Context context, int patientId, boolean cooperative, boolean importance) {
        // This takes the same three arguments as the first getPatient overload but calls
        // getPatientJson, so the result is a Gson JsonObject rather than a Patient.
        return HttpClient.getPatientService(context).getPatientJson(patientId, cooperative, importance)
                .lift(new HttpResponseListOperator<JsonObject>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
    /**
     * 获取患者详细信息的astract
     *
     * @param cooperative 是否显示协作用户
     * @param importance  是否重要信息加锁
     */
    public static Observable<Patient> getPatient(Context context, int patientId, boolean cooperative, boolean importance) {
        // The throttle only drops later emissions of this Observable. Each call builds its own
        // chain, so repeated calls are not merged.
        return HttpClient.getPatientService(context).getPatient(patientId, cooperative, importance)
                .lift(new HttpResponseListOperator<Patient>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 获取患者详细信息的astract
     *
     * @param cooperative 是否显示协作用户
     * @param importance  是否重要信息加锁
     */
    public static Observable<Patient> getPatient(Context context, int patientId, int groupId, boolean cooperative, boolean importance) {
        // groupId comes before the flags in this method's parameters, but the service overload
        // takes it last, after importance.
        return HttpClient.getPatientService(context).getPatient(patientId, cooperative, importance, groupId)
                .lift(new HttpResponseListOperator<Patient>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 保存患者基础信息
     * @param params 为JSONObject
     */
    public static Observable<Patient> savePatient(Context context, JSONObject params) {
        // params goes to the service as given; nothing here validates it.
        return HttpClient.getPatientService(context).savePatient(params)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }



    /**
     * This looks up a patient by the key alone. lift is chained on the same line, but the order
     * matches the other methods.
     */
    public static Observable<Patient> getPatientByFollowupMessageKey(Context context,String key){
        return HttpClient.getPatientService(context).getPatientByFollowupMessageKey(key).lift(new HttpResponseListOperator<Patient>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 释放患者
     */
    public static Observable<Void> release(Context context, int patientId, String reasonContent) {
        // reasonContent is forwarded as given and is not checked here.
        return HttpClient.getPatientService(context).release(patientId,reasonContent)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    public static Observable<ShortMessageTemplateResult> getSMSTemplate(Context context,String groupId) {
        return HttpClient.getPatientService(context).getSMSTemplate(groupId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
    /**
     * This returns the same ShortMessageTemplateResult type as getSMSTemplate. Both take their ids
     * as Strings, unlike the int ids used elsewhere in this class.
     */
    public static Observable<ShortMessageTemplateResult> getFollowCount(Context context,String patientId,String groupId) {
        return HttpClient.getPatientService(context).getFollowCount(patientId,groupId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * The bean is sent whole. The Void result carries no data, so subscribers act on completion or
     * error.
     */
    public static Observable<Void> sendShortMessage(Context context,ShortMessageBean sendMessageEvent){
        return HttpClient.getPatientService(context).sendShortMessage(sendMessageEvent)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * The request body is sent as given. As with sendShortMessage, the Void result only signals
     * completion or error.
     */
    public static Observable<Void> dialPhone(Context context,DialPhoneRequestBody requestBody){
        return HttpClient.getPatientService(context).dialPhone(requestBody)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * page and size are forwarded unchanged. The overload below adds a condition string between id
     * and page.
     */
    public static Observable<List<ShortMessageBean>> getSMSRecord(Context context,int id, int page, int size) {
        return HttpClient.getPatientService(context).getSMSRecord(id,page,size)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
    public static Observable<List<ShortMessageBean>> getSMSRecord(Context context,int id, String condition, int page, int size) {
        return HttpClient.getPatientService(context).getSMSRecord(id,condition,page,size)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * This takes the same paging arguments as getSMSRecord but returns PhoneCallBean items. The
     * next overload adds a condition.
     */
    public static Observable<List<PhoneCallBean>> getCallRecord(Context context,int id, int page, int size) {
        return HttpClient.getPatientService(context).getCallRecord(id,page,size)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
    public static Observable<List<PhoneCallBean>> getCallRecord(Context context,int id, String condition, int page, int size) {
        return HttpClient.getPatientService(context).getCallRecord(id,condition,page,size)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }
    /**
     * 获取电话签名
     */
    public static Observable<CallSignBody> getCallSign(Context context) {
        // This takes no arguments beyond Context, so the CallSignBody comes from the service
        // alone.
        return HttpClient.getPatientService(context).getCallSign()
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * Like deletePatientCollaboration and sendInviteMsg, this returns a JSONObject and leaves
     * field access to the caller.
     */
    public static Observable<JSONObject> deleteCheck(Context context,int id){
        return HttpClient.getPatientService(context).deleteCheck(id)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 删除协作人
     */
    public static Observable<JSONObject> deletePatientCollaboration(Context context, int patientId) {
        return HttpClient.getPatientService(context).deletePatientCollaboration(patientId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 发送医生邀请短信
     */
    public static Observable<JSONObject> sendInviteMsg(Context context, int patientId, String doctorId, String phoneNumber) {
        // This overload sends an explicit doctorId. The next one sends only patientId and
        // phoneNumber.
        return HttpClient.getPatientService(context).sendInviteMsg(patientId, doctorId, phoneNumber)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 发送医生邀请短信
     */
    public static Observable<JSONObject> sendInviteMsg(Context context, int patientId,String phoneNumber) {
        return HttpClient.getPatientService(context).sendInviteMsg(patientId, phoneNumber)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 是否显示协作页面
     */
    public static Observable<Boolean> showCooperative(Context context, String patientId) {
        // patientId is a String here, unlike the int id most methods in this class take.
        return HttpClient.getPatientService(context).showCooperative(patientId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 获取知识库患者标签
     */
    public static Observable<List<String>> getPatientTagAll(Context context) {
        // This takes no filter arguments, so the tag list comes from the service alone.
        // savePatientTag below sends a List of String names back.
        return HttpClient.getPatientService(context).getPatientTagAll()
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(2, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 保存标签
     */
    public static Observable<JSONObject> savePatientTag(Context context, List<String> datas, int patientId, int groupId) {
        // The body is built here. Example: datas ["a","b"], patientId 7 and groupId 0 give
        // {tagNameList:["a","b"], patientId:7}; with groupId 3, groupId:3 is added as well.
        JSONObject ret = new JSONObject();
        ret.put("tagNameList", datas);
        ret.put("patientId", patientId);
        // A groupId of 0 is treated as absent: the key is left out instead of being sent as 0.
        if (groupId != 0) {
            ret.put("groupId", groupId);
        }
        // From here on, the throttle window is one second instead of two.
        return HttpClient.getPatientService(context).savePatientTag(ret)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 编辑协作权限
     */
    public static Observable<Boolean> cooperativePermission(Context context, int patientId, String cooperatorId, Integer authorityType) {
        // authorityType is a boxed Integer and so may be null; it is passed on without a check.
        return HttpClient.getPatientService(context).cooperativePermission(patientId, cooperatorId, authorityType)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 删除协作成员
     */
    public static Observable<Void> deleteCooperative(Context context, CooperatorIdsBean dataBean) {
        return HttpClient.getPatientService(context).deleteCooperative(dataBean)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 批量增加协作成员
     */
    public static Observable<Void> saveCooperative(Context context, CooperatorIdsBean dataBean) {
        // deleteCooperative and saveCooperative take the same CooperatorIdsBean and differ only in
        // the service method they call.
        return HttpClient.getPatientService(context).saveCooperative(dataBean)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 获取患者筛选标签
     */
    public static Observable<ScreenTagsInfo> getScreenTags(Context context, String funcWindow) {
        // funcWindow is the same first parameter that screenPatient, screenPatientCount and
        // checkSearch take.
        return HttpClient.getPatientService(context).getScreenTags(funcWindow)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 获取患者信息
     */
    public static Observable<BaseModel<Patient>> screenPatient(Context context, String funcWindow, String groupType, String sortField, List<String> tags, String sortOrder, Long afterPatientId,
                                                               Long afterSubsequentId,
                                                               int pageNo, int pageSize) {
        // afterPatientId and afterSubsequentId are boxed Longs and may be null. They are
        // forwarded, together with pageNo and pageSize, as given.
        return HttpClient.getPatientService(context).screenPatient(funcWindow, groupType, sortField, tags, sortOrder, afterPatientId, afterSubsequentId, pageNo, pageSize)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 复查设置列表
     */
    public static Observable<BaseModel<Patient>> screenFollowupPatient(Context context, String funcWindow, String groupType, String sortField, List<String> tags, String sortOrder, Long afterPatientId,
                                                               Long afterSubsequentId,
                                                               int pageNo, int pageSize) {
        // This calls the same service method as screenPatient, with a fixed true inserted before
        // pageNo. That flag is the only difference between the two wrappers.
        return HttpClient.getPatientService(context).screenPatient(funcWindow, groupType, sortField, tags, sortOrder, afterPatientId, afterSubsequentId, true, pageNo, pageSize)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 获取患者数量信息
     */
    public static Observable<Integer> screenPatientCount(Context context, String funcWindow, String groupType, List<String> tags, String sortOrder, Long patientId, Long subsequentId) {
        // This takes the same filters as screenPatient without sortField and paging, and uses
        // patientId and subsequentId in place of the after ids.
        return HttpClient.getPatientService(context).screenPatientCount(funcWindow, groupType, tags, sortOrder, patientId, subsequentId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 根据类别获取复查设置项内容
     */
    public static Observable<SearchConfig> getSearchConfig(Context context, String type) {
        // type is forwarded unchanged and is not checked here.
        return HttpClient.getPatientService(context).getSearchConfig(type)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 检测复查项
     */
    public static Observable<Void> checkSearch(Context context, String funcWindow, String groupType, List<String> tags, String sortOrder, Long patientId, Long subsequentId){
        // This has the same argument list as screenPatientCount, but the result is Void, so only
        // completion or an error reaches the subscriber.
        return HttpClient.getPatientService(context).checkSearch(funcWindow, groupType, tags, sortOrder, patientId, subsequentId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 批量随访教育
     */
    public static Observable<Void> sendFollowupEducation(Context context,GroupSendMessage<MessageLink> messages){
        // The GroupSendMessage<MessageLink> body is sent whole. The throttle does not merge
        // separate batch sends, because each call builds a new chain.
        return HttpClient.getPatientService(context).sendFollowupEducation(messages)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 检测患者信息的完整性
     */
    public static Observable<JSONObject> checkPatientIntegrity(Context context,int patientId){
        // checkPatientIntegrity, loadDuplicateResult and savePatientPreCheck each forward one
        // argument and differ only in service method and result type.
        return HttpClient.getPatientService(context).checkPatientIntegrity(patientId)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 加载重复患者查询结果
     */
    public static Observable<DuplicateResult> loadDuplicateResult(Context context, JSONObject jsonObject){
        return HttpClient.getPatientService(context).loadDuplicateResult(jsonObject)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 保存患者信息前的预检查
     */
    public static Observable<SavePatientPreCheckResult> savePatientPreCheck(Context context, JSONObject params){
        return HttpClient.getPatientService(context).savePatientPreCheck(params)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }


    /**
     * 加载重复患者列表
     */
    public static Observable<BaseModel<Patient>> loadDuplicateList(Context context, JSONObject params, int pageNo, int pageSize){
        // pageNo and pageSize follow params and are forwarded as given, the same paging pair
        // screenPatient uses.
        return HttpClient.getPatientService(context).loadDuplicateList(params, pageNo, pageSize)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

    /**
     * 加载项目配置
     */
    public static Observable<PatientProjectConfig> getPatientConfig(Context context, int patientId, String markedHighlight, String configName, String configType){
        // Unlike ConfigTools.getPatientConfig, which takes String ids and uses the config service,
        // this takes an int patientId plus highlight, config name and config type strings. It uses
        // the patient service with a one-second window.
        return HttpClient.getPatientService(context).getPatientConfig(patientId, markedHighlight, configName, configType)
                .lift(new HttpResponseListOperator<>())
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtils.applySchedulers());
    }

}
