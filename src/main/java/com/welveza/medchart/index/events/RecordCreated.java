/*
 * Id-based creation event that needs upload only when isFromDownload is false, meaning the user
 * made the change.
 */
package com.welveza.medchart.index.events;

public class RecordCreated extends RecordEvent {


    public RecordCreated(String id, boolean isFromDownload) {
        super(id, isFromDownload);
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
