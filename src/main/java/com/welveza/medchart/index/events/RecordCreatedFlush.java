/*
 * Creation event whose needsUpload is always false, so triggeredByUser always drops it; the
 * id-only constructor also marks it as downloaded.
 */
package com.welveza.medchart.index.events;

public class RecordCreatedFlush extends RecordEvent {
    public RecordCreatedFlush(String id, boolean isFromDownload) {
        super(id, isFromDownload);
    }

    public RecordCreatedFlush(String id) {
        this(id, true);
    }

    @Override
    protected boolean needsUpload() {
        return false;
    }
}
