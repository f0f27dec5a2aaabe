// Stand-in for the result value of Tencent Cloud's face-verification SDK (plain).
package com.tencent.cloud.huiyansdkface.facelight.api.result;

public class WbFaceVerifyResult {
    private boolean success;
    private String liveRate, similarity;
    private WbFaceError error;

    public boolean isSuccess() {
        return success;
    }

    public String getLiveRate() {
        return liveRate;
    }

    public String getSimilarity() {
        return similarity;
    }

    public WbFaceError getError() {
        return error;
    }
}
