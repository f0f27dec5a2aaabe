package com.welveza.bff.network.service;

import com.welveza.bff.module.BFFListResult;
import com.welveza.bff.module.followup.FollowupChatMsgBean;
import com.welveza.bff.module.followup.FollowupUnreadCount;
import com.welveza.bff.network.HttpResult;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Follow-up counters and conversations of a project.
 */
public interface BFFFollowupService {

    @GET("/common-bff/user-auth/followup/unread/count")
    Observable<HttpResult<FollowupUnreadCount>> getFollowupUnreadCount(@Query("projectId") String projectId);

    @GET("/common-bff/user-auth/followup/chat/list")
    Observable<HttpResult<BFFListResult<FollowupChatMsgBean>>> getFollowupChatList(@Query("projectId") String projectId);
}
