// Stand-in for the notification module's follow-up event (com.yzy.notification): a notice that
// follow-up data changed.
package com.yzy.notification.eventBus;

public class FollowUpEvent {
}
