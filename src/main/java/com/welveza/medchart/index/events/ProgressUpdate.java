/*
 * Carries the total size passed to notifyRecordSyncProgress to progress subscribers.
 */
package com.welveza.medchart.index.events;

public class ProgressUpdate {
    private int totalSize;

    public ProgressUpdate(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getTotalSize() {
        return totalSize;
    }
}
