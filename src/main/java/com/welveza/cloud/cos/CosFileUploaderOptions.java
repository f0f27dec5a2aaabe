package com.welveza.cloud.cos;

import com.welveza.cloud.FileUploaderOptions;

/**
 * Tencent COS upload: bucket and region with a temporary key pair valid from startTime to
 * expiredTime (seconds).
 */
public class CosFileUploaderOptions extends FileUploaderOptions {
    private final String region;
    private final String tmpSecretId;
    private final String tmpSecretKey;
    private final String sessionToken;
    private final long startTime;
    private final long expiredTime;
    private final String bucket;

    public CosFileUploaderOptions(String region, String tmpSecretId, String tmpSecretKey, String sessionToken,
                                  long startTime, long expiredTime, String bucket) {
        this.region = region;
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.sessionToken = sessionToken;
        this.startTime = startTime;
        this.expiredTime = expiredTime;
        this.bucket = bucket;
    }

    public String getRegion() {
        return region;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getBucket() {
        return bucket;
    }
}
