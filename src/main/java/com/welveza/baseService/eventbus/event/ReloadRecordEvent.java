/*
 * Payload-free event; subscribers react to its class alone when a record reload is requested.
 */
package com.welveza.baseService.eventbus.event;

public class ReloadRecordEvent {

    public ReloadRecordEvent() {

    }

}
