package com.welveza.bff;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.UserSystem;
import com.welveza.bff.module.BFFListResult;
import com.welveza.bff.module.live.AppendixBean;
import com.welveza.bff.module.live.EnterRoomBean;
import com.welveza.bff.module.live.LiveConfig;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.module.live.LiveDocumentBean;
import com.welveza.bff.module.live.LiveIssueInfo;
import com.welveza.bff.module.live.LivePlaybackResult;
import com.welveza.bff.module.live.LiveRealTimeUserResult;
import com.welveza.bff.module.live.LiveUserAction;
import com.welveza.bff.network.BFFHttpClient;
import com.welveza.bff.utils.LiveTRTCContracts;

import java.util.List;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Live rooms through the BFF. The signed-in user and the TRTC app id are filled in where the
 * server needs them. Results arrive on the main thread.
 */
public class BFFLiveTool {
    private static final String CREATOR_SOURCE = "PATIENT";

    private static String userId(Context context) {
        return String.valueOf(UserSystem.getUserId(context));
    }

    /**
     * Whether the user may open a live room for this project and context.
     */
    public static Observable<JSONObject> creatorCheck(Context context, String projectId, String contextId) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).creatorCheck(projectId, contextId, CREATOR_SOURCE));
    }

    public static Observable<JSONObject> liveCreate(Context context, LiveDetail detail) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).liveCreate(detail));
    }

    public static Observable<JSONObject> liveModify(Context context, LiveDetail detail) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).liveModify(detail));
    }

    public static Observable<JSONObject> liveCancel(Context context, int roomId) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).liveCancel(roomId));
    }

    public static Observable<LiveDetail> getLiveDetail(Context context, int roomId) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).getLiveDetail(roomId));
    }

    /**
     * The user's live rooms in a project, one page at a time.
     */
    public static Observable<BFFListResult<LiveDetail>> getLiveList(Context context, String projectId, int pageIndex, int pageSize) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context)
                .getLiveList(projectId, userId(context), pageIndex, pageSize));
    }

    public static Observable<LivePlaybackResult> getPlaybacks(Context context, int roomId) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).getPlaybacks(roomId));
    }

    public static Observable<JSONObject> getPlaybackUrl(Context context, int recordId, String roomName) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).getPlaybackUrl(recordId, roomName));
    }

    public static Observable<EnterRoomBean> liveEnter(Context context, int roomId, String projectId, String userId, String pptUid) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context)
                .liveEnter(roomId, projectId, userId, pptUid, LiveTRTCContracts.APP_ID, UserSystem.getFullName(context)));
    }

    public static Observable<JSONObject> liveStart(Context context, int roomId) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context)
                .liveStart(LiveTRTCContracts.APP_ID, roomId, UserSystem.getFullName(context), userId(context)));
    }

    public static Observable<JSONObject> liveStop(Context context, int roomId) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context)
                .liveStop(LiveTRTCContracts.APP_ID, roomId, UserSystem.getFullName(context), userId(context)));
    }

    public static Observable<JSONObject> liveIssue(Context context, LiveIssueInfo info) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).liveIssue(info));
    }

    public static Observable<JSONObject> userAction(Context context, LiveUserAction action) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).userAction(action));
    }

    public static Observable<LiveRealTimeUserResult> getLiveRealtimeUsers(Context context, int roomId) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).liveRealtimeUsers(roomId));
    }

    /**
     * A signature for uploading a video to the video vendor.
     */
    public static Observable<String> getVideoSign(Context context, JSONObject params) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).getVideoSign(params));
    }

    public static Observable<LiveConfig> getLiveConfig(Context context, String projectId, String pptUid) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).getLiveConfig(projectId, pptUid));
    }

    /**
     * Registers a document for a live room (roomId may be empty for a room not yet created).
     */
    public static Observable<LiveDocumentBean> liveDocument(Context context, String roomId, String userId, LiveDocumentBean body) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context)
                .liveDocument(LiveTRTCContracts.APP_ID, roomId, userId, body));
    }

    public static Observable<JSONObject> liveDocumentTranscode(Context context, String documentId) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).liveDocumentTranscode(documentId));
    }

    /**
     * The invitation image of a live room, as raw bytes.
     */
    public static Observable<ResponseBody> getLiveInvitationPreview(Context context, int roomId) {
        return BFFHttpClient.getLiveService(context).getLiveInvitationPreview(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<List<AppendixBean>> liveAppendixList(Context context, int roomId) {
        return BFFHttpClient.request(BFFHttpClient.getLiveService(context).liveAppendixList(roomId));
    }
}
