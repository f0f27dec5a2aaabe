// Stand-in for the notification module's event bus (com.yzy.notification). Working: an Rx subject that
// hands each posted event to the subscribers of its type; a new NotificationBean is also shown as a
// system notification (PushUtils.notify).
package com.yzy.notification.eventBus;

import com.yzy.notification.bean.NotificationBean;
import com.yzy.notification.utils.PushUtils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public final class NotificationEventBus {

    private static final Subject<Object, Object> BUS = new SerializedSubject<>(PublishSubject.create());

    private NotificationEventBus() {
    }

    public static <T> Observable<T> eventsOfType(Class<T> type) {
        return BUS.ofType(type);
    }

    public static void notifyNewNotification(Object event) {
        if (event instanceof NotificationBean) {
            PushUtils.notify((NotificationBean) event);
        }
        BUS.onNext(event);
    }
}
