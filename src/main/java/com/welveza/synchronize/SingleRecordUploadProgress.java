package com.welveza.synchronize;

/**
 * Progress of one record's upload, as a percentage text such as "50%".
 */
public class SingleRecordUploadProgress {
    private final String progress;

    public SingleRecordUploadProgress(String progress) {
        this.progress = progress;
    }

    public String getProgress() {
        return progress;
    }
}
