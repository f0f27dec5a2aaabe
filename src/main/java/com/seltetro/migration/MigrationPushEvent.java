/*
 * Wraps a push message so MigrationEventBus subscribers can select these pushes by class.
 */
package com.seltetro.migration;

import com.welveza.push.model.PushMessage;

public class MigrationPushEvent {
    private PushMessage pushMessage;

    public MigrationPushEvent(PushMessage message) {
        pushMessage = message;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }
}
