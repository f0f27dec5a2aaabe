/*
 * Event naming one deleted record by its uid, posted by the bus's record deletion notification.
 */
package com.welveza.baseService.eventbus.event;

public class RecordDeletedEvent {

    private String recordUid;

    /**
     * Leaves recordUid null until setRecordUid is called.
     */
    public RecordDeletedEvent() {

    }

    public RecordDeletedEvent(String recordUid) {
        this.recordUid = recordUid;
    }

    public String getRecordUid() {
        return recordUid;
    }

    public void setRecordUid(String recordUid) {
        this.recordUid = recordUid;
    }
}
