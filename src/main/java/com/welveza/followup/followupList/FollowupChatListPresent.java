package com.welveza.followup.followupList;

import android.content.Context;

import com.welveza.bff.BFFFollowupTool;
import com.welveza.bff.module.BFFListResult;
import com.welveza.bff.module.followup.FollowupChatMsgBean;
import com.welveza.followup.followupChatPlus.eventBus.FollowupEventBus;
import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.followupChatPlus.followupChatMessage.FollowupUnreadCount;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the follow-up conversations of a project and passes new messages and unread counts of
 * that project on to the list while it runs (between start and stop).
 */
public class FollowupChatListPresent {

    public interface FollowupChatListView {
        Context getContext();

        void setEmptyView();

        void setErrorView();

        void setChatList(BFFListResult<FollowupChatMsgBean> chatResult);

        void refreshChatItem(BaseFollowupChatMessage message);

        void refreshChatItem(FollowupUnreadCount unReadCount);
    }

    private final FollowupChatListView view;
    private final String projectId;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public FollowupChatListPresent(FollowupChatListView view, String projectId) {
        this.view = view;
        this.projectId = projectId;
    }

    public void start() {
        subscriptions.add(BFFFollowupTool.getFollowupChatList(view.getContext(), projectId)
                .subscribe(result -> {
                    if (result == null || result.getResult() == null || result.getResult().isEmpty()) {
                        view.setEmptyView();
                    } else {
                        view.setChatList(result);
                    }
                }, throwable -> view.setErrorView()));
        subscriptions.add(FollowupEventBus.eventsOfType(BaseFollowupChatMessage.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::refreshChatItem, throwable -> {
                }));
        subscriptions.add(FollowupEventBus.eventsOfType(FollowupUnreadCount.class)
                .filter(count -> projectId.equals(count.getProjectId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::refreshChatItem, throwable -> {
                }));
    }

    public void stop() {
        subscriptions.clear();
    }
}
