/*
 * Declares Retrofit endpoints for live classes, each returning an RxJava Observable that sends its
 * request only when subscribed. The calls cover checking whether a user may create or speak in a
 * live class, listing PPT courseware, creating, modifying and cancelling a room, entering it and
 * starting and stopping a class. Others report issues and user actions and fetch viewer counts,
 * playbacks, config, uploaded documents and appendices. A room is identified by an int roomId in
 * most calls, but liveDocument takes roomId as a String. Most replies are HttpResult wrapping a
 * typed bean, a loose JSONObject, an Integer or a String, while getLiveInvitationPreview returns
 * the raw ResponseBody for the caller to read.
 */
package com.welveza.bff.network.service;

import com.alibaba.fastjson.JSONObject;
import com.welveza.bff.module.BFFListResult;
import com.welveza.bff.module.live.AppendixBean;
import com.welveza.bff.module.live.CourseList;
import com.welveza.bff.module.live.EnterRoomBean;
import com.welveza.bff.module.live.LiveConfig;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.module.live.LiveDocumentBean;
import com.welveza.bff.module.live.LiveIssueInfo;
import com.welveza.bff.module.live.LivePlaybackBean;
import com.welveza.bff.module.live.LivePlaybackResult;
import com.welveza.bff.module.live.LiveRealTimeUserResult;
import com.welveza.bff.module.live.LiveUserAction;
import com.welveza.bff.network.HttpResult;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

public interface BFFLiveService {
    /**
     * 验证项目下用户是否可以开直播
     *
     * @param projectUid
     * @param userUid
     * @param source
     * @return
     */
    @GET("/common-bff/user-auth/live/creator/check")
    Observable<HttpResult<JSONObject>> creatorCheck(@Query("projectId") String projectUid,
                                                    @Query("sourceId") String userUid,
                                                    @Query("source") String source);

    /**
     * 获取ppt文件列表
     *
     * @param docId
     * @param userUid
     * @return
     */
    @GET("/mobile-bff/user-auth/live/proxy-dr/ppt_list")
    Observable<HttpResult<CourseList>> getPPTList(@Query("projectUid") String docId, @Query("patientId") String userUid);

    /**
     * 创建直播
     *
     * @param liveDetail 直播详情
     * @return
     */
    @POST("/common-bff/user-auth/live/create")
    Observable<HttpResult<JSONObject>> liveCreate(@Body LiveDetail liveDetail);

    /**
     * 更新直播信息
     *
     * @param liveDetail 直播详情
     * @return
     */
    @PUT("/common-bff/user-auth/live/modify")
    Observable<HttpResult<JSONObject>> liveModify(@Body LiveDetail liveDetail);

    /**
     * 取消直播
     *
     * @param liveId
     * @return
     */
    @PUT("/common-bff/user-auth/live/proxy-xrtc/cancel")
    Observable<HttpResult<JSONObject>> liveCancel(@Query("roomId") int liveId);

    /**
     * 获取直播详情
     *
     * @param liveId
     * @return
     */
    @GET("/mobile-bff/user-auth/live/detail")
    Observable<HttpResult<LiveDetail>> getLiveDetail(@Query("roomId") int liveId);

    /**
     * 直播列表
     *
     * @param projectUid
     * @param docUid
     * @param pageIndex
     * @param pageSize
     * @return
     */
    @GET("/mobile-bff/user-auth/live/list")
    Observable<HttpResult<BFFListResult<LiveDetail>>> getLiveList(@Query("projectId") String projectUid,
                                                                  @Query("userId") String docUid,
                                                                  @Query("pageIndex") int pageIndex,
                                                                  @Query("pageSize") int pageSize);

    /**
     * 获取直播观看总人数
     *
     * @param liveId
     * @return
     */
    @GET("/common-bff/user-auth/live/proxy-xrtc/viewer/total")
    Observable<HttpResult<Integer>> getViewerTotal(@Query("roomId") int liveId);

    /**
     * 用于获取之前已录制或直播的回放视频地址
     *
     * @param liveId
     * @return
     */
    @GET("/common-bff/user-auth/live/proxy-xrtc/playback")
    Observable<HttpResult<LivePlaybackBean>> getPlayback(@Query("recordId") int liveId);

    /**
     * 直播回放列表
     *
     * @param liveId
     * @return
     */
    @GET("/common-bff/user-auth/live/playbacks")
    Observable<HttpResult<LivePlaybackResult>> getPlaybacks(@Query("roomId") int liveId);

    /**
     * Sends recordId and roomName as query values and returns an untyped JSONObject, so callers
     * read the playback address by key. getPlayback instead maps its reply into LivePlaybackBean,
     * and getPlaybacks lists all recordings for a roomId.
     */
    @GET("/common-bff/user-auth/live/playback/playbackurl")
    Observable<HttpResult<JSONObject>> getPlaybackUrl(@Query("recordId") int recordId,
                                                                @Query("roomName") String roomName);

    /**
     *
     * 进入课堂
     *
     * @param roomId
     * @param projectId
     * @param userId
     * @param pptUid
     * @param appId
     * @return
     */
    @GET("/common-bff/user-auth/live/enter")
    Observable<HttpResult<EnterRoomBean>> liveEnter(@Query("roomId") int roomId,
                                                    @Query("projectId") String projectId,
                                                    @Query("userId") String userId,
                                                    @Query("pptUid") String pptUid,
                                                    @Query("appId") String appId,
                                                    @Query("userName") String userName);

    /**
     * 开始上课
     *
     * @param appId
     * @param roomId
     * @param userName
     * @param userId
     * @return
     */
    @PUT("/common-bff/user-auth/live/start")
    Observable<HttpResult<JSONObject>> liveStart(@Query("appId") String appId,
                                                 @Query("roomId") int roomId,
                                                 @Query("userName") String userName,
                                                 @Query("userId") String userId);

    /**
     * 下课
     *
     * @param appId
     * @param roomId
     * @param userName
     * @param userId
     * @return
     */
    @PUT("/common-bff/user-auth/live/stop")
    Observable<HttpResult<JSONObject>> liveStop(@Query("appId") String appId,
                                                @Query("roomId") int roomId,
                                                @Query("userName") String userName,
                                                @Query("userId") String userId);

    /**
     * 直播问题上报
     *
     * @param liveIssueInfo
     * @return
     */
    @POST("/mobile-bff/user-auth/live/issue")
    Observable<HttpResult<JSONObject>> liveIssue(@Body LiveIssueInfo liveIssueInfo);

    /**
     * 用户行为上报
     *
     * @param liveUserAction
     * @return
     */
    @POST("/common-bff/user-option/live/proxy-xrtc/user/action")
    Observable<HttpResult<JSONObject>> userAction(@Body LiveUserAction liveUserAction);

    /**
     * 实时获取上课用户信息
     *
     * @param roomId
     * @return
     */
    @GET("/common-bff/user-auth/live/user/realtime")
    Observable<HttpResult<LiveRealTimeUserResult>> liveRealtimeUsers(@Query("roomId") int roomId);

    /**
     * 主讲人校验
     *
     * @param docUid
     * @param userId
     * @return
     */
    @GET("/common-bff/user-option/live/speaker/check")
    Observable<HttpResult<JSONObject>> speakerCheck(@Query("projectId") String docUid,
                                                    @Query("userId") String userId);

    /**
     * 获取视频签名
     *
     * @param param
     * @return
     */
    @POST("/common-bff/user-auth/live/proxy-xrtc/video/signature")
    Observable<HttpResult<String>> getVideoSign(@Body JSONObject param);

    /**
     * 获取直播配置信息
     *
     * @param projectUid
     * @param pptUid
     * @return
     */
    @GET("/common-bff/user-option/live/live_config")
    Observable<HttpResult<LiveConfig>> getLiveConfig(@Query("projectId") String projectUid, @Query("pptUid") String pptUid);

    /**
     * 创建直播上传文档
     *
     * @param appId
     * @param roomId
     * @param userId
     * @return
     */
    @POST("/common-bff/user-option/live/document")
    Observable<HttpResult<LiveDocumentBean>> liveDocument(@Query("appId") String appId,
                                                          @Query("roomId") String roomId,
                                                          @Query("userId") String userId, @Body LiveDocumentBean body);

    /**
     * 文档转码
     *
     * @return
     */
    @PUT("/common-bff/user-auth/live/document/transcode")
    Observable<HttpResult<JSONObject>> liveDocumentTranscode(@Query("documentId") String documentId);

    /**
     * 获取直播预告H5
     *
     * @param roomId
     * @return
     */
    @GET("/mobile-bff/user-auth/live/proxy-xrtc/invitation/preview")
    Observable<ResponseBody> getLiveInvitationPreview(@Query("roomId") int roomId);

    /**
     * 获取直播附件列表
     *
     * @param roomId
     * @return
     */
    @GET("/common-bff/user-auth/live/appendix")
    Observable<HttpResult<List<AppendixBean>>> liveAppendixList(@Query("roomId") int roomId);
}
