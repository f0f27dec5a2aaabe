// Stand-in for the NetEase video-upload SDK's entry (com.netease.vcloudnosupload). Working; see NOSUploadImpl.
package com.netease.vcloudnosupload;

import android.content.Context;

public abstract class NOSUpload {

    private static NOSUploadImpl instance;

    /** (sic) the SDK's own spelling. */
    public static synchronized NOSUpload getInstace(Context context) {
        if (instance == null) {
            instance = new NOSUploadImpl(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static class Config {
        public String appKey;
        public String accid;
        public String token;
    }

    /** A running upload; cancel() stops it and reports onCanceled. */
    public interface UploadExecutor {
        void cancel();
    }
}
