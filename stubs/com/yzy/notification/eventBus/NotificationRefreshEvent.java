// Stand-in for the notification module's refresh event (com.yzy.notification): the folders changed.
package com.yzy.notification.eventBus;

public class NotificationRefreshEvent {
}
