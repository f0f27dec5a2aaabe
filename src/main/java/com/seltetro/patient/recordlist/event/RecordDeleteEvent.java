package com.seltetro.patient.recordlist.event;

/**
 * Posted when a record is deleted; carries its uid.
 */
public class RecordDeleteEvent {
    private String recordUid;

    public String getRecordUid() {
        return recordUid;
    }

    public RecordDeleteEvent(String recordUid) {
        this.recordUid = recordUid;
    }
}
