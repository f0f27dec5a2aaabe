// Stand-in for itgowo's HTTP callback (com.itgowo.httpclient). Working: every step has an empty default,
// so callers override only what they need.
package com.itgowo.httpclient.httpclient;

import java.io.File;

public abstract class onSimpleCallbackListener {

    public void onSuccess(HttpResponse response) {
    }

    /** A file download finished; the file is still in a temporary place until saveToFile. */
    public void onSuccess(HttpResponse response, DownloadFile downloadFile) throws Exception {
    }

    /** Download progress: {@code progress} of {@code count} bytes are in {@code file}. */
    public void onProcess(File file, int count, int progress) throws Exception {
    }

    public void onError(HttpResponse response, Exception e) {
    }
}
