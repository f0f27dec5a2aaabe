/*
 * Immutable event carrying a single total size, set once in the constructor.
 */
package com.welveza.followup.EventBus;

public class ProgressUpdate {
    private int totalSize;

    public ProgressUpdate(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getTotalSize() {
        return totalSize;
    }
}
