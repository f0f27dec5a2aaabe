/*
 * Defines the upload contract: register a callback, then upload a file together with its video
 * model. The static factory always returns a TencentCloudManage built from the given context and
 * credentials, whatever they contain.
 */
package io.pelvano.gopro.VideoUpload.manage;

import android.content.Context;

import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.manage.impl.TencentCloudManage;

import java.io.File;

public interface VideoUploadManage {

    static VideoUploadManage getInstance(Context context, String userToken, String userAgent, String securityId) {

        return new TencentCloudManage(context, userToken, userAgent, securityId);
    }

    void upload(File file, VideoModel videoModel);

    void setUploadCallback(UploadCallback uploadCallback);
}
