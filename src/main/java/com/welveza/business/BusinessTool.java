/*
 * Wraps the business service calls in RxJava Observables, so callers receive parsed models rather
 * than raw responses. Every method gets the service from
 * BusinessHttpClient.getBusinessService(context). Every chain except checkProject and
 * getUserInProjectStatus passes the response through HttpResponseListOperator, and each network
 * chain ends by composing a scheduler transformer from RxUtils. checkProject and getProjectsInfo
 * also share state through BusinessSharedPreference: without network they answer from what it
 * holds, and a successful fetch writes to it, so the offline answer follows the last online
 * result. All methods are static.
 */
package com.welveza.business;

import android.content.Context;

import com.drarorel.usercenter.utils.NetworkUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.bff.module.live.CourseList;
import com.welveza.business.module.CourseTemplateBean;
import com.welveza.business.module.CreateGenerateCourse;
import com.welveza.business.module.FolderInfo;
import com.welveza.business.module.ListData;
import com.welveza.business.module.LiveCourse;
import com.welveza.business.module.LiveCoursesConfig;
import com.welveza.business.module.ProjectInfo;
import com.welveza.business.module.ProjectStatusInfo;
import com.welveza.business.module.SpeakerDetails;
import com.welveza.business.module.StartLiveInfo;
import com.welveza.business.module.UserInProjectInfo;
import com.welveza.business.module.VideoLibraryBean;
import com.welveza.business.module.VideoRePlayInfo;
import com.welveza.business.module.WhitelistPatient;
import com.welveza.business.network.BusinessHttpClient;
import com.welveza.business.network.HttpResponseListOperator;
import com.welveza.business.util.BusinessSharedPreference;
import com.welveza.business.util.RxUtils;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class BusinessTool {
    /**
     * Holds the same string as ButtonInfo.ACTION_VALUE_DOCUMENT_LIBRARY, "document".
     */
    public static final String LIBRARY_TYPE_DOCUMENT = "document";

    /**
     * 判断是否是项目里的医生
     *
     * @param context
     * @param projectId
     * @return
     */
    public static Observable<Boolean> checkProject(final Context context, final String projectId) {
        // Offline, the answer comes straight from the stored project ids. Observable.just
        // evaluates isInProject right away on the calling thread, and this path skips the
        // scheduler transformer used below.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return Observable.just(BusinessSharedPreference.isInProject(context, projectId));
        }
        // Online, the raw JsonObject is used as is, without HttpResponseListOperator, and
        // membership is read from its results array.
        return BusinessHttpClient.getBusinessService(context).getDRInfomation()
                .flatMap(new Func1<JsonObject, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(JsonObject jsonObject) {
                        // Starts false, so an empty results array, or one with no matching entry,
                        // yields false.
                        boolean inProject = false;
                        try {
                            // A missing results array, or an entry without an id, throws here or
                            // in the loop and ends up in the catch below.
                            JsonArray projects = jsonObject.getAsJsonArray("results");
                            for (int i = 0; i < projects.size(); i++) {
                                // Example: with results [{"id":"a"},{"id":"b"}] and projectId "b",
                                // the loop matches at i = 1, stores "b" and stops. With projectId
                                // "c" nothing matches and the result stays false. The comparison
                                // is exact and case-sensitive.
                                if (projectId.equals(projects.get(i).getAsJsonObject().get("id").getAsString())) {
                                    inProject = true;
                                    // Records the id so the offline branch above answers true for
                                    // it later. A non-matching response removes nothing from the
                                    // store.
                                    BusinessSharedPreference.addProjectId(context, projectId);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a malformed response the stored answer is used instead, so a
                            // parse failure here is not emitted as an error to the subscriber.
                            inProject = BusinessSharedPreference.isInProject(context, projectId);
                        }
                        return Observable.just(inProject);
                    }
                })
                .compose(RxUtils.<Boolean>applySchedulers());
    }

    /**
     * 获取用户所在的项目列表
     *
     * @param context
     * @return
     */
    public static Observable<List<ProjectInfo>> getProjectsInfo(final Context context) {
        // Offline, returns the list saved by the last successful fetch below. It is read at call
        // time and gets no scheduler transformer.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return Observable.just(BusinessSharedPreference.getProjectInfos(context));
        }
        return BusinessHttpClient.getBusinessService(context).getProjectInfos()
                .lift(new HttpResponseListOperator<List<ProjectInfo>>())
                .map(new Func1<List<ProjectInfo>, List<ProjectInfo>>() {
                    @Override
                    public List<ProjectInfo> call(List<ProjectInfo> projectInfoList) {
                        BusinessSharedPreference.setProjectInfos(context, projectInfoList);
                        return projectInfoList;
                    }
                })
                .compose(RxUtils.<List<ProjectInfo>>applyComputationSchedulers());
    }

    /**
     * 获取项目文件夹信息
     *
     * @param context
     * @return
     */
    public static Observable<FolderInfo> getFolderInfo(final Context context, final String projectId) {
        // Has no offline branch and no cache, unlike getProjectsInfo, so each call goes to the
        // service.
        return BusinessHttpClient.getBusinessService(context).getFolderInfo(projectId)
                .lift(new HttpResponseListOperator<FolderInfo>())
                .compose(RxUtils.<FolderInfo>applyComputationSchedulers());
    }

    /**
     * Fetches the course list for one folder of a project. Both ids are forwarded unchanged.
     */
    public static Observable<CourseList> getCourseList(final Context context, final String projectId,
                                                       final String folderId) {
        return BusinessHttpClient.getBusinessService(context).getCourseList(projectId, folderId)
                .lift(new HttpResponseListOperator<CourseList>())
                .compose(RxUtils.<CourseList>applyComputationSchedulers());
    }

    /**
     * Same pattern as getCourseList, with projectType passed to the service as an extra first
     * argument.
     */
    public static Observable<VideoLibraryBean> getVideoLibraryBean(final Context context, String projectType, final String projectId,
                                                                   final String folderId) {
        return BusinessHttpClient.getBusinessService(context).getVideoLibraryBean(projectType, projectId, folderId)
                .lift(new HttpResponseListOperator<VideoLibraryBean>())
                .compose(RxUtils.<VideoLibraryBean>applyComputationSchedulers());
    }

    /**
     * Requests templates by grade alone. The overload below adds projectId to the same request.
     */
    public static Observable<List<CourseTemplateBean>> getCourseTemplateList(final Context context, String grade) {
        return BusinessHttpClient.getBusinessService(context).getCourseTemplateList(grade)
                .lift(new HttpResponseListOperator<List<CourseTemplateBean>>())
                .compose(RxUtils.<List<CourseTemplateBean>>applyComputationSchedulers());
    }

    /**
     * Same chain as the grade-only overload, differing only in the extra projectId argument to the
     * service.
     */
    public static Observable<List<CourseTemplateBean>> getCourseTemplateList(final Context context, String grade,
                                                                             String projectId) {
        return BusinessHttpClient.getBusinessService(context).getCourseTemplateList(grade, projectId)
                .lift(new HttpResponseListOperator<List<CourseTemplateBean>>())
                .compose(RxUtils.<List<CourseTemplateBean>>applyComputationSchedulers());
    }

    /**
     * Sends generateCourse as given and emits the CourseBean produced from the response.
     */
    public static Observable<CourseBean> createGenerateCourse(final Context context, CreateGenerateCourse generateCourse) {
        return BusinessHttpClient.getBusinessService(context).createGenerateCourse(generateCourse)
                .lift(new HttpResponseListOperator<CourseBean>())
                .compose(RxUtils.<CourseBean>applyComputationSchedulers());
    }

    /**
     * Needs both the PPT uid and the course uid. The emitted JsonObject is whatever the operator
     * yields for the delete response.
     */
    public static Observable<JsonObject> deleteGenerateCourse(final Context context, String coursePPTUid, String courseUid) {
        return BusinessHttpClient.getBusinessService(context).deleteGenerateCourse(coursePPTUid, courseUid)
                .lift(new HttpResponseListOperator<JsonObject>())
                .compose(RxUtils.<JsonObject>applyComputationSchedulers());
    }

    /**
     * Looks up whitelist data for a single patient uid.
     */
    public static Observable<WhitelistPatient> getWhitelistPatient(Context context, String patientUid) {
        return BusinessHttpClient.getBusinessService(context).getWhitelistPatient(patientUid)
                .lift(new HttpResponseListOperator<WhitelistPatient>())
                .compose(RxUtils.<WhitelistPatient>applyComputationSchedulers());
    }

    /**
     * Returns the same WhitelistPatient type as getWhitelistPatient, but keyed by project id and
     * button uid.
     */
    public static Observable<WhitelistPatient> getWhitelistButton(Context context, String projectId, String buttonUid) {
        return BusinessHttpClient.getBusinessService(context).getWhitelistButton(projectId, buttonUid)
                .lift(new HttpResponseListOperator<WhitelistPatient>())
                .compose(RxUtils.<WhitelistPatient>applyComputationSchedulers());
    }

    /**
     * Fetches a project's status, with no local fallback.
     */
    public static Observable<ProjectStatusInfo> getProjectStatus(Context context,String projectId){
        return BusinessHttpClient.getBusinessService(context).getProjectStatus(projectId)
                .lift(new HttpResponseListOperator<ProjectStatusInfo>())
                .compose(RxUtils.<ProjectStatusInfo>applyComputationSchedulers());
    }

    /**
     * Unlike the other fetches, this chain has no HttpResponseListOperator, so the
     * UserInProjectInfo reaches the subscriber exactly as the service emits it.
     */
    public static Observable<UserInProjectInfo> getUserInProjectStatus(Context context,String projectId){
        return BusinessHttpClient.getBusinessService(context).getUserInProject(projectId)
                .compose(RxUtils.<UserInProjectInfo>applyComputationSchedulers());
    }

    /**
     * Fetches the live-course configuration for a project.
     */
    public static Observable<LiveCoursesConfig> getLiveCoursesConfig(final Context context, String projectId){
        return BusinessHttpClient.getBusinessService(context).getLiveCoursesConfig(projectId)
                .lift(new HttpResponseListOperator<LiveCoursesConfig>())
                .compose(RxUtils.<LiveCoursesConfig>applyComputationSchedulers());
    }

    /**
     * Passes both the project id and the speaker id to the service and emits SpeakerDetails.
     */
    public static Observable<SpeakerDetails> checkSpeakerLiveCourses(Context context,String projectId, String speakerId){
        return  BusinessHttpClient.getBusinessService(context).checkSpeakerLiveCourses(projectId,speakerId)
                .lift(new HttpResponseListOperator<SpeakerDetails>())
                .compose(RxUtils.<SpeakerDetails>applyComputationSchedulers());
    }

    /**
     * Submits the given LiveCourse and emits the JsonObject from the response.
     */
    public static Observable<JsonObject> saveLiveCourse(Context context,LiveCourse liveCourses){
        return BusinessHttpClient.getBusinessService(context).saveLiveCourse(liveCourses)
                .lift(new HttpResponseListOperator<JsonObject>())
                .compose(RxUtils.<JsonObject>applyComputationSchedulers());

    }

    /**
     * Loads a single LiveCourse by its uid.
     */
    public static Observable<LiveCourse> getliveCourse(Context context,String courseUid){
        return  BusinessHttpClient.getBusinessService(context).getliveCourse(courseUid)
                .lift(new HttpResponseListOperator<LiveCourse>())
                .compose(RxUtils.<LiveCourse>applyComputationSchedulers());
    }

    /**
     * startPage and perPage are forwarded unchanged. The result wraps one page of LiveCourse items
     * in ListData.
     */
    public static Observable<ListData<LiveCourse>> getLiveCourseList(Context context,String projectId,
                                                                     int startPage, int perPage){
        return BusinessHttpClient.getBusinessService(context).getLiveCourseList(projectId,startPage,perPage)
                .lift(new HttpResponseListOperator<ListData<LiveCourse>>())
                .compose(RxUtils.<ListData<LiveCourse>>applyComputationSchedulers());
    }

    /**
     * The Void type carries no payload, so subscribers use this only to learn about success or
     * error.
     */
    public static Observable<Void> cancelLiveCourse(Context context,String courseUid){

        return BusinessHttpClient.getBusinessService(context).cancelLiveCourse(courseUid)
                .lift(new HttpResponseListOperator<Void>())
                .compose(RxUtils.<Void>applyComputationSchedulers());
    }

    /**
     * Loads a StartLiveInfo by course id.
     */
    public static Observable<StartLiveInfo> getStartLiveInfo(Context context,String courseId){
        return  BusinessHttpClient.getBusinessService(context).getStartLiveInfo(courseId)
                .lift(new HttpResponseListOperator<StartLiveInfo>())
                .compose(RxUtils.<StartLiveInfo>applyComputationSchedulers());
    }

    /**
     * Emits a list of VideoRePlayInfo for one course uid.
     */
    public static Observable<List<VideoRePlayInfo>> getVideoRePlayInfo(Context context, String courseUid) {
        return BusinessHttpClient.getBusinessService(context).getVideoRePlayInfo(courseUid)
                .lift(new HttpResponseListOperator<List<VideoRePlayInfo>>())
                .compose(RxUtils.<List<VideoRePlayInfo>>applyComputationSchedulers());
    }


    /**
     * Calls the service's getInviteCard and emits the result as a LiveCourse.
     */
    public static Observable<LiveCourse> getLiveInviteCard(Context context,String courseId){
        return  BusinessHttpClient.getBusinessService(context).getInviteCard(courseId)
                .lift(new HttpResponseListOperator<LiveCourse>())
                .compose(RxUtils.<LiveCourse>applyComputationSchedulers());
    }
}
