/*
 * Sends follow-up chat events through one shared RxJava PublishSubject. The static notify methods
 * push a new message, a refresh-count event, a list-refresh flag or an unread count. Subscribers
 * pick the kind they want by class through eventsOfType.
 */
package com.welveza.followup.followupChatPlus.eventBus;

import com.welveza.followup.followupChatPlus.followupChatMessage.BaseFollowupChatMessage;
import com.welveza.followup.followupChatPlus.followupChatMessage.FollowupUnreadCount;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 线上随访消息的eventBus
 */

public class FollowupEventBus {
    private static final FollowupEventBus instance = new FollowupEventBus();
    private FollowupEventBus(){}


    /**
     * Package-private accessor; the public static methods use instance directly.
     */
    static FollowupEventBus getInstance(){return instance;}


    /**
     * Raw subject that carries every event kind, and a subscriber gets only events emitted after
     * it subscribes.
     */
    private final PublishSubject bus = PublishSubject.create();

    public static <E> Observable<E> eventsOfType(Class<E> eventClass) {
        // ofType filters by runtime class, subclasses included. onBackpressureBuffer queues events
        // a slow subscriber has not yet requested instead of failing.
        return instance.bus.ofType(eventClass).onBackpressureBuffer();
    }

    //新的消息
    public static void notifyNewNotification(BaseFollowupChatMessage message){
        instance.bus.onNext(message);
    }


    //是否需要刷新消息列表
    public static void notifyRefresh(String patientId,int messageCount){
        instance.bus.onNext(new RefreshMessageCountEvent(patientId,messageCount));
    }

    //通知刷新ssm列表
    public static void notifyRefreshSsm(SsmRefresh ssmRefresh){
        instance.bus.onNext(ssmRefresh);
    }


    /**
     * 未读的消息数量
     */
    public static void  notifyUnreadCount(FollowupUnreadCount followupUnreadCount){
        instance.bus.onNext(followupUnreadCount);
    }

}
