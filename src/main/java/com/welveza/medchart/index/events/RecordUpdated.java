/*
 * Update event that needs upload only when isFromDownload is false, meaning the user made the
 * edit.
 */
package com.welveza.medchart.index.events;

public class RecordUpdated extends RecordEvent {


    public RecordUpdated(String id, boolean isFromDownload) {
        super(id, isFromDownload);
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
