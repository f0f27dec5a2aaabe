/*
 * Record update event; like RecordDeleted, it needs upload only when isFromDownload is false.
 */
package com.welveza.followup.EventBus;

public class RecordUpdated extends RecordEvent {
    public RecordUpdated(String medicalRecordId, boolean isFromDownload) {
        super(medicalRecordId, isFromDownload);
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
