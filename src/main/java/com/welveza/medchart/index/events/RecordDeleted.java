/*
 * Deletion event that needs upload only when isFromDownload is false, meaning the user deleted the
 * record.
 */
package com.welveza.medchart.index.events;

public class RecordDeleted extends RecordEvent {
    public RecordDeleted(String id, boolean isFromDownload) {
        super(id, isFromDownload);
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
