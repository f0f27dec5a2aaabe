package com.welveza.xslimagelib.util;

import android.app.Activity;
import android.util.Log;

import com.drarorel.dossier.util.UploadUtils;
import com.obleren.commonservice.CommonMediaCenterTool;
import com.obleren.commonservice.module.UploadCredentialBody;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the files a web page picked to the app's media centre.
 */
public class FileUploadUtil {

    public interface UploadFinish {
        void uploadStart();

        void uploadSuccess(List<UploadCredentials.FileInfo> fileInfo);

        void uploadFailure(String error);
    }

    /**
     * Uploads into the storage space bucket (the upload scene), each file stored under
     * module + its file name, e.g. "42/a1/v.mp4".
     */
    public static void startUpload(Activity activity, String bucket, String module, List<String> paths,
                                   UploadCallback callback) {
        List<String> fileNames = new ArrayList<>();
        for (String path : paths) {
            fileNames.add(module + new File(path).getName());
        }
        UploadCredentialBody body = new UploadCredentialBody();
        body.setScene(bucket);
        body.setFileNames(fileNames);
        CommonMediaCenterTool.getUploadCredentials(activity.getApplicationContext(), body).subscribe(result -> {
            if (result == null) {
                callback.onFailure("get token failed");
                return;
            }
            FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
            FileUploader.newInstance(activity.getApplicationContext(), result.getChannel().getChannelType())
                    .uploadFiles(paths, result.getFileInfo(), options, callback);
        }, throwable -> callback.onFailure(Log.getStackTraceString(throwable)));
    }

    /** Uploads under the given scene; the finish hears the stored files' info. */
    public static void uploadFiles(Activity activity, List<String> paths, String scene, UploadFinish finish) {
        UploadUtils.uploadFiles(paths, scene, new UploadUtils.UploadFilesFinish() {
            @Override
            public void uploadStart() {
                finish.uploadStart();
            }

            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> fileInfos) {
                finish.uploadSuccess(fileInfos);
            }

            @Override
            public void uploadFailure(String error) {
                finish.uploadFailure(error);
            }
        });
    }
}
