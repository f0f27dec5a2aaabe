/*
 * A process-wide event bus built on one RxJava PublishSubject: pushArraived wraps a push message
 * in a MigrationPushEvent and emits it, and subscribers filter by class through eventsOfType. A
 * PublishSubject delivers only to current subscribers, so events sent while nobody listens are
 * lost.
 */
package com.seltetro.migration;

import com.welveza.push.model.PushMessage;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MigrationEventBus {
    private static final MigrationEventBus instance = new MigrationEventBus();

    private final PublishSubject<Object> bus = PublishSubject.create();

    private MigrationEventBus() {
    }

    static MigrationEventBus getInstance() {
        return instance;
    }

    public static <E> Observable<E> eventsOfType(Class<E> eventClass) {
        // onBackpressureBuffer queues events in memory when a subscriber is slower than the
        // emitter, instead of signalling an error.
        return instance.bus.ofType(eventClass).onBackpressureBuffer();
    }

    public static void pushArraived(PushMessage message) {
        instance.bus.onNext(new MigrationPushEvent(message));
    }
}
