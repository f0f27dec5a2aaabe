/*
 * Empty marker event published by PatientEventBus.notifyRefresh; its class alone is the signal.
 */
package com.welveza.followup.EventBus;

public class RefreshEvent {
    public RefreshEvent() {

    }
}
