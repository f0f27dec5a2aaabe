package com.welveza.bff.network.service;

import com.welveza.bff.module.followup.FollowupUnreadCount;
import com.welveza.bff.network.HttpResult;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Follow-up counters of a project.
 */
public interface BFFFollowupService {

    @GET("/common-bff/user-auth/followup/unread/count")
    Observable<HttpResult<FollowupUnreadCount>> getFollowupUnreadCount(@Query("projectId") String projectId);
}
