/*
 * Base for record events on MedicalRecordsEventBus, holding the record id and whether the change
 * came from a download; subclasses decide needsUpload.
 */
package com.welveza.followup.EventBus;

import com.welveza.followup.model.MedicalRecord;

import rx.functions.Func1;

public abstract class RecordEvent {
    public MedicalRecord medicalRecord;
    public String medicalRecordId;
    public boolean isFromDownload;

    public RecordEvent(String medicalRecordId, boolean isFromDownload) {
        this.medicalRecordId = medicalRecordId;
        this.isFromDownload = isFromDownload;
    }

    public RecordEvent() {
    }

    /**
     * Returns a filter predicate that passes only events whose needsUpload is true, e.g.
     * RecordUpdated(id, false).
     */
    public static Func1<RecordEvent, Boolean> triggeredByUser() {
        return RecordEvent::needsUpload;
    }

    public boolean isFromDownload() {
        return isFromDownload;
    }

    protected abstract boolean needsUpload();
}
