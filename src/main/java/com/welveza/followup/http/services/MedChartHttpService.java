/*
 * Retrofit endpoints for follow-up patients, solutions, resources, quick replies, visit times, QR
 * codes and medical-record links, all answered as MedChartHttpJsonResult. Their paths have no
 * leading slash, so Retrofit resolves them against the full base URL, including its path, whereas
 * paths starting with "/" resolve from the host root. Calls where only the outcome matters use the
 * raw MedChartHttpJsonResult type, so their data field is left untyped. Most writes send a HashMap
 * body whose keys the interface leaves open, and each call is a cold Observable that runs when
 * subscribed.
 */
package com.welveza.followup.http.services;

import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.domain.FollowupPatientChart;
import com.welveza.followup.domain.FollowupPatientDetails;
import com.welveza.followup.domain.FollowupPatientSolution;
import com.welveza.followup.domain.FollowupSolutionScheduleItem;
import com.welveza.followup.domain.LinkRecordResult;
import com.welveza.followup.domain.PatientBloodGlucoseResult;
import com.welveza.followup.domain.QuickReplyItem;
import com.welveza.followup.domain.VisitsTime;
import com.welveza.followup.http.MedChartHttpJsonResult;
import com.welveza.followup.model.FollowupPatientSolutionInfo;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.model.FollowupSolution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getDoctorResourceList and getDoctorResourceList4Project share resource/list and differ only in
 * filtering by patientId or by projectId. associationOfMedicalRecords and setPatientFollowupOnOff
 * take HashMap<String, Object> bodies, while the other map bodies hold only strings.
 */
public interface MedChartHttpService {


    //获取随访资讯信息
    @GET("resource/list")
    Observable<MedChartHttpJsonResult<List<FollowupResource>>> getDoctorResourceList(@Query("patientId") String patientId);

    // 获取随访病人列表
    @GET("patient/group/list/num")
    Observable<MedChartHttpJsonResult<List<FollowupPatient>>> getFollowupPatientList();

    //获取病人详情信息
    @POST("patient/patientDetail/{patientId}")
    Observable<MedChartHttpJsonResult<FollowupPatientDetails>> getPatientDetail(@Path("patientId") String patientId);

    //获取随访方案
    @GET("solution/getSolutions")
    Observable<MedChartHttpJsonResult<List<FollowupSolution>>> getFollowupSolutions(@Query("patientId") String patientId);

    //自定义随访方案创建或者更新
    @POST("solution/saveSolution")
    Observable<MedChartHttpJsonResult<FollowupSolution>> createOrUpdateDefinedFollowupSolution(@Body HashMap<String, String> map);

    //随访方案库
    @GET("solution/getSolutionLibrary")
    Observable<MedChartHttpJsonResult<List<FollowupSolution>>> getSolutionLibrary();

    //获取病人随访计划图表
    @GET("solution/patient/{patientId}")
    Observable<MedChartHttpJsonResult<FollowupPatientSolutionInfo>> getPatientSolutionInfo(@Path("patientId") String patientId);

    //应用随访方案到某个病人身上
    @POST("solution/apply")
    Observable<MedChartHttpJsonResult> applySolution(@Body HashMap<String, String> map);

    //移除随访方案
    @POST("solution/removeSolution")
    Observable<MedChartHttpJsonResult> removeSolution(@Body HashMap<String, String> map);

    //往病人随访计划图标里边添加某个任务
    @POST("solution/saveSolutionSettings")
    Observable<MedChartHttpJsonResult> setFollowupStartTime(@Body HashMap<String, String> map);

    //发送随访消息
    @POST("message/sendMsgFromApp")
    Observable<MedChartHttpJsonResult<String>> sendMsgFromApp(@Body HashMap<String, String> map);

    //获取病人表单列表
    @POST("form/patientFormListV2")
    Observable<MedChartHttpJsonResult<List<FollowupPatientChart>>> getPatientFormListV2(@Body HashMap<String, String> map);

    /**
     * doctorId is the whole request body, so its encoding depends on the converter registered with
     * Retrofit.
     */
    @POST("my/myQrCode")
    Observable<MedChartHttpJsonResult<String>> getQrCode(@Body String doctorId);

    /**
     * A POST with no body, where doctorId goes as a query parameter.
     */
    @POST("my/myQrCodeView")
    Observable<MedChartHttpJsonResult<String>> getQrCodeViewUrl(@Query("doctorId") String doctorId);
    // 获取快捷回复
    @GET("quickreply/replyInfos")
    Observable<MedChartHttpJsonResult<List<QuickReplyItem>>> getQuickReplyList(@Query("patientId") String patientId);

    // 保存快捷回复
    @POST("quickreply/{type}")
    Observable<MedChartHttpJsonResult> updateQuickReply(@Path("type") String type, @Body HashMap<String, String> map);

    // 保存随访时间
    @POST("my/saveVisitsTime")
    Observable<MedChartHttpJsonResult> saveVisitsTime(@Body HashMap<String, String> map);

    // 获取随访时间
    @POST ("my/visitsTime")
    Observable<MedChartHttpJsonResult<ArrayList<VisitsTime>>> getVisitsTime(@Query("patientId") String patientId);

    // 删除快捷回复
    @POST("quickreply/deleteFastReply/{quickReplyId}")
    Observable<MedChartHttpJsonResult> deleteQuickReplyById(@Path("quickReplyId") int quickReplyId);

    /**
     * The whole list becomes the JSON array body, in list order.
     */
    @POST ("quickreply/reset")
    Observable<MedChartHttpJsonResult> resetQuickReply(@Body List<QuickReplyItem> list);

    /**
     * pushStatus is written into the path as decimal text, so 1 gives my/setMsgSwitchOn/1.
     */
    @POST ("my/setMsgSwitchOn/{pushStatus}")
    Observable<MedChartHttpJsonResult> setFollowupMessageNotice(@Path("pushStatus") int pushStatus);

    /**
     * Reads the switch back as an Integer, the value that setFollowupMessageNotice writes as
     * pushStatus.
     */
    @POST ("my/msgSwitchOn")
    Observable<MedChartHttpJsonResult<Integer>> getFollowupMessageNotice();

    //有资讯的项目列表
    @GET("resource/list")
    Observable<MedChartHttpJsonResult<List<FollowupResource>>> getDoctorResourceList4Project(@Query("projectId") String projectId);

    //获取血糖数据
    @GET("dnurse/client/bloodGlucoseValue/{patientId}")
    Observable<MedChartHttpJsonResult<PatientBloodGlucoseResult>> getBloodGlucoseValue(@Path("patientId") String patientId);

    //制作资讯
    @POST("resource/make")
    Observable<MedChartHttpJsonResult> makeResource(@Body HashMap<String, String> map);

    //搜索病例完成，保存修改
    @POST("medicalRecord/association")
    Observable<MedChartHttpJsonResult<LinkRecordResult>> associationOfMedicalRecords(@Body HashMap<String, Object> map);

    //搜索病例完成，没有存过病例，新建
    @POST("medicalRecord/save")
    Observable<MedChartHttpJsonResult> associationOfNewMedicalRecords(@Body HashMap<String, String> map);

    //检验该病人是否是当前医生创建
    @POST("medicalRecord/checkPatient")
    Observable<MedChartHttpJsonResult<String>> checkPatient(@Body HashMap<String, String> map);

    //删除资讯
    @GET("resource/del/{resourceId}")
    Observable<MedChartHttpJsonResult> removeResource(@Path("resourceId") int resourceId);

    //申请链接
    @POST("resource/apply/{resourceId}")
    Observable<MedChartHttpJsonResult> applyResource(@Path("resourceId") int resourceId);

    //获取随访进度
    @POST("solution/getFollowupSolutionExecutionProgress")
    Observable<MedChartHttpJsonResult<List<FollowupSolutionScheduleItem>>> getFollowupSolutionExecutionProgress(@Body HashMap<String, String> map);

    //移除方案中的病人
    @POST("solution/removeSolutionPatients")
    Observable<MedChartHttpJsonResult> removeSolutionPatient(@Body HashMap<String, String> map);

    //获取方案中的病人
    @POST("solution/getSolutionPatients")
    Observable<MedChartHttpJsonResult<List<FollowupPatientSolution>>> getSolutionPatients(@Body HashMap<String, String> map);

    // 删除随访进度
    @POST("solution/progress/{id}")
    Observable<MedChartHttpJsonResult> removeSolutionProgress(@Path("id") String id);

    /**
     * Object map values let the converter write numbers or booleans with their own JSON types
     * instead of as strings.
     */
    @POST("patient/setPatientSwitch")
    Observable<MedChartHttpJsonResult> setPatientFollowupOnOff(@Body HashMap<String, Object> map);

    /**
     * Posts through the same solution path prefix as getFollowupSolutionExecutionProgress, but
     * uses the raw result type, so only the status envelope is read.
     */
    @POST("solution/sendFollowupSolutionExecutionProgress")
    Observable<MedChartHttpJsonResult> sendFollowupSolutionExecutionProgress(@Body HashMap<String, String> map);
}
