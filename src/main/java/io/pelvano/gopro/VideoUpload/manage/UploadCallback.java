/*
 * Receives upload progress as current out of total, then either the finished video model or a
 * failure message.
 */
package io.pelvano.gopro.VideoUpload.manage;

import io.pelvano.gopro.VideoUpload.VideoModel;

public interface UploadCallback {

    void onProcess(long current, long total);

    void onSuccess(VideoModel videoModel);

    void onFailure(String message);
}
