package com.welveza.bff;

import android.content.Context;

import com.welveza.bff.module.BFFListResult;
import com.welveza.bff.module.followup.FollowupChatMsgBean;
import com.welveza.bff.module.followup.FollowupUnreadCount;
import com.welveza.bff.network.BFFHttpClient;

import rx.Observable;

public class BFFFollowupTool {

    /**
     * Unread follow-up messages in a project. Results arrive on the main thread.
     */
    public static Observable<FollowupUnreadCount> getFollowupUnreadCountByProjectId(Context context, String projectId) {
        return BFFHttpClient.request(BFFHttpClient.getFollowupService(context).getFollowupUnreadCount(projectId));
    }

    /**
     * The follow-up conversations of a project. Results arrive on the main thread.
     */
    public static Observable<BFFListResult<FollowupChatMsgBean>> getFollowupChatList(Context context, String projectId) {
        return BFFHttpClient.request(BFFHttpClient.getFollowupService(context).getFollowupChatList(projectId));
    }
}
