/*
 * Record deletion event; it needs upload only when not caused by a download.
 */
package com.welveza.followup.EventBus;

public class RecordDeleted extends RecordEvent {

    public RecordDeleted(String medicalRecordId, boolean isFromDownload) {
        super(medicalRecordId, isFromDownload);
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
