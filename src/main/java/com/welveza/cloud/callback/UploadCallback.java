package com.welveza.cloud.callback;

/**
 * Outcome of an upload, delivered on the main thread.
 */
public interface UploadCallback {
    void onSuccess();

    void onFailure(String error);
}
