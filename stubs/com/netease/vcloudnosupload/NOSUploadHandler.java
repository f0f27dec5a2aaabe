// Stand-in for the NetEase video-upload SDK's callbacks (com.netease.vcloudnosupload). Working.
package com.netease.vcloudnosupload;

import com.netease.cloud.nos.android.core.CallRet;

import java.util.List;

public interface NOSUploadHandler {

    interface UploadInitCallback {
        void onSuccess(String nosToken, String bucket, String object);

        void onFail(int code, String msg);
    }

    interface UploadCallback {
        void onUploadContextCreate(String bucket, String uploadContext);

        void onProcess(long uploaded, long total);

        void onSuccess(CallRet ret);

        void onFailure(CallRet ret);

        void onCanceled(CallRet ret);
    }

    interface VideoQueryCallback {
        void onSuccess(List<QueryResItem> results);

        void onFail(int code, String msg);

        class QueryResItem {
            public String objectName;
            public String vid;
        }
    }
}
