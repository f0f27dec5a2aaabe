/*
 * Wraps one BasicRecord reference given to the constructor; the public setter can replace it
 * later, and neither stores a copy.
 */
package com.seltetro.patient.recordlist.event;

import com.seltetro.patient.model.record.BasicRecord;

public class RecordCreatedEvent {
    public RecordCreatedEvent(BasicRecord basicRecordInfo) {
        this.basicRecordInfo = basicRecordInfo;
    }

    private BasicRecord basicRecordInfo;

    public BasicRecord getBasicRecordInfo() {
        return basicRecordInfo;
    }

    public void setBasicRecordInfo(BasicRecord basicRecordInfo) {
        this.basicRecordInfo = basicRecordInfo;
    }
}
