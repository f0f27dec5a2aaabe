package com.welveza.synchronize;

/**
 * Outcome of one attachment upload: the attachment's uid and, on success, the path the file is
 * stored under on the server.
 */
public class FileUploadResult {
    private final boolean result;
    private final String affxiUid;
    private final String filePath;

    public FileUploadResult(boolean result, String affxiUid, String filePath) {
        this.result = result;
        this.affxiUid = affxiUid;
        this.filePath = filePath;
    }

    public boolean isResult() {
        return result;
    }

    public String getAffxiUid() {
        return affxiUid;
    }

    public String getFilePath() {
        return filePath;
    }
}
