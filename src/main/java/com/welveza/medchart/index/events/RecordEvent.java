/*
 * Base of the record change events. It holds either a record id or a full record, plus whether the
 * change arrived by download; each subclass answers needsUpload.
 */
package com.welveza.medchart.index.events;

import com.drarorel.dossier.model.MedicalRecord;

import rx.functions.Func1;

public abstract class RecordEvent {
    public String medicalRecordId;
    public boolean isFromDownload;
    public MedicalRecord medicalRecord;

    public RecordEvent(String medicalRecordId, boolean isFromDownload) {
        this.medicalRecordId = medicalRecordId;
        this.isFromDownload = isFromDownload;
    }

    public RecordEvent() {
    }

    /**
     * Returns a predicate for Observable.filter that keeps only events whose needsUpload is true:
     * a RecordUpdated with isFromDownload false passes, and a RecordCreatedFlush never does.
     */
    public static Func1<RecordEvent, Boolean>triggeredByUser() {
        return (e) -> e.needsUpload();
    }

    public boolean isFromDownload() {
        return isFromDownload;
    }

    protected abstract boolean needsUpload();
}
