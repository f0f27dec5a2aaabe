/*
 * Uploads local files in two steps: it asks CommonMediaCenterTool for an upload credential, then
 * sends the file through a FileUploader built for the channel type named in that credential.
 * Outcomes reach the caller through the UploadFinish or UploadFilesFinish callbacks. The two
 * single-file overloads differ in which Context they use, and only the Context overload also
 * passes setup exceptions to the callback. The batch method requests one credential for all file
 * names. On success it hands back the file info list that came with that credential.
 */
package com.drarorel.dossier.util;

import android.content.Context;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials.FileInfo;
import com.obleren.base.utils.io.BaseIOPlusUtils;
import com.obleren.commonservice.CommonMediaCenterTool;
import com.obleren.commonservice.module.UploadCredentialBody;

import java.io.File;
import java.util.List;

/**
 * 文件上传工具类
 */
public class UploadUtils {

    /**
     * Single-file callback. uploadStart fires after the file checks pass, and before the
     * credential request. uploadSuccess receives a FileInfo copied from the credential, and
     * uploadFailure receives a message or stack trace text.
     */
    public interface UploadFinish {

        void uploadStart();

        void uploadSuccess(FileInfo fileInfo);

        void uploadFailure(String error);
    }
    /**
     * Batch counterpart of UploadFinish. On success it receives the whole list of file info from
     * the batch credential.
     */
    public interface UploadFilesFinish {

        void uploadStart();

        void uploadSuccess(List<FileInfo> fileInfos);

        void uploadFailure(String error);
    }

    /**
     * 上传文件
     *
     * @param file
     * @param scene
     * @param uploadFinish
     */
    public static void uploadFile(File file, String scene, UploadFinish uploadFinish) {
        try {
            // File.length() returns 0 for a missing file, so the first test already covers
            // absence. A rejected file gets uploadFailure without any uploadStart before it.
            if (file.length() == 0 || !file.exists()) {
                uploadFinish.uploadFailure("file size is zero or file is not exists");
                return;
            }
            if (uploadFinish != null) {
                uploadFinish.uploadStart();
            }
            String filePath = file.getAbsolutePath();

            UploadCredentialBody uploadCredentialBody = new UploadCredentialBody();
            uploadCredentialBody.setScene(scene);
            uploadCredentialBody.setFileName(BaseIOPlusUtils.getFileName(filePath));

            // Both outcomes are handled in the subscribe consumers. A null credential is reported
            // as a token failure, and a stream error goes to the throwable branch below.
            CommonMediaCenterTool.getUploadCredential(XSLApplicationLike.getInstance(), uploadCredentialBody).subscribe(result -> {
                if (result == null) {
                    if (uploadFinish != null) {
                        uploadFinish.uploadFailure("get token failed");
                    }
                    return;
                }
                // Options and uploader both come from the credential, so the channel type chosen
                // by the server decides which upload backend runs.
                FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
                FileUploader fileUploader = FileUploader.newInstance(XSLApplicationLike.getInstance(), result.getChannel().getChannelType());
                // The local absolute path is the source, and the credential's file path is the
                // remote target.
                fileUploader.uploadFile(filePath, result.getFilePath(), options, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        if (uploadFinish != null) {
                            // The FileInfo is built from the credential fields (name, path, URL,
                            // save URL), not from anything the uploader reports.
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setFileName(result.getFileName());
                            fileInfo.setFilePath(result.getFilePath());
                            fileInfo.setFileUrl(result.getFileUrl());
                            fileInfo.setSaveUrl(result.getSaveUrl());
                            uploadFinish.uploadSuccess(fileInfo);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (uploadFinish != null) {
                            uploadFinish.uploadFailure(error);
                        }
                    }
                });
            }, throwable -> {
                if (uploadFinish != null) {
                    // The full stack trace text is passed as the error string.
                    uploadFinish.uploadFailure(Log.getStackTraceString(throwable));
                }
            });
        } catch (Exception ex) {
            // Exceptions thrown while setting up the request are only logged at debug level here,
            // and the callback is not told.
            Log.d("uploadFile", "uploadFile:" + Log.getStackTraceString(ex));
        }
    }

    /**
     * context是HostedActivity时使用
     * @param context
     * @param file
     * @param scene
     * @param uploadFinish
     */
    public static void uploadFile(Context context, File file, String scene, UploadFinish uploadFinish) {
        try {
            if (file.length() == 0 || !file.exists()) {
                uploadFinish.uploadFailure("file size is zero or file is not exists");
                return;
            }
            if (uploadFinish != null) {
                uploadFinish.uploadStart();
            }
            String filePath = file.getAbsolutePath();
            //获取上传凭证
            UploadCredentialBody uploadCredentialBody = new UploadCredentialBody();
            uploadCredentialBody.setScene(scene);
            uploadCredentialBody.setFileName(BaseIOPlusUtils.getFileName(filePath));

            // The caller's context is used both for the credential request and for the uploader.
            CommonMediaCenterTool.getUploadCredential(context, uploadCredentialBody).subscribe(result -> {
                if (result == null) {
                    if (uploadFinish != null) {
                        uploadFinish.uploadFailure("get token failed");
                    }
                    return;
                }
                FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
                FileUploader fileUploader = FileUploader.newInstance(context, result.getChannel().getChannelType());
                //上传文件
                fileUploader.uploadFile(filePath, result.getFilePath(), options, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        if (uploadFinish != null) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setFileName(result.getFileName());
                            fileInfo.setFilePath(result.getFilePath());
                            fileInfo.setFileUrl(result.getFileUrl());
                            fileInfo.setSaveUrl(result.getSaveUrl());
                            uploadFinish.uploadSuccess(fileInfo);
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        if (uploadFinish != null) {
                            uploadFinish.uploadFailure(error);
                        }
                    }
                });
            }, throwable -> {
                if (uploadFinish != null) {
                    uploadFinish.uploadFailure(Log.getStackTraceString(throwable));
                }
            });
        } catch (Exception ex) {
            Log.d("uploadFile", "uploadFile:" + Log.getStackTraceString(ex));
            // Here a setup exception also reaches the caller as a failure carrying the stack trace
            // text.
            if (uploadFinish != null) {
                uploadFinish.uploadFailure(Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * 批量上传文件
     *
     * @param filePath
     * @param scene
     * @param uploadFilesFinish
     */
    public static void uploadFiles(List<String> filePath, String scene, UploadFilesFinish uploadFilesFinish) {
        try {
            // A null or empty path list fails at once. The files themselves are not checked for
            // size or existence before the request.
            if (filePath == null || filePath.size() == 0) {
                uploadFilesFinish.uploadFailure("file size is zero or file is not exists");
                return;
            }
            if (uploadFilesFinish != null) {
                uploadFilesFinish.uploadStart();
            }
            // The credential request carries only the file names taken from the paths, not the
            // paths.
            List<String> fileNames = BaseIOPlusUtils.getFileNames(filePath);
            UploadCredentialBody uploadCredentialBody = new UploadCredentialBody();
            uploadCredentialBody.setScene(scene);
            uploadCredentialBody.setFileNames(fileNames);

            CommonMediaCenterTool.getUploadCredentials(XSLApplicationLike.getInstance(), uploadCredentialBody).subscribe(result -> {
                if (result == null) {
                    if (uploadFilesFinish != null) {
                        uploadFilesFinish.uploadFailure("get token failed");
                    }
                    return;
                }
                FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
                FileUploader fileUploader = FileUploader.newInstance(XSLApplicationLike.getInstance(), result.getChannel().getChannelType());
                // All paths are uploaded in one call against the list of file info returned with
                // the credential.
                fileUploader.uploadFiles(filePath, result.getFileInfo(), options, new UploadCallback() {
                    @Override
                    public void onSuccess() {
                        if (uploadFilesFinish != null) {
                            // The success list is the credential's own file info, fixed when the
                            // credential arrived, so it reflects the server's naming and not the
                            // uploader's result.
                            uploadFilesFinish.uploadSuccess(result.getFileInfo());
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (uploadFilesFinish != null) {
                            uploadFilesFinish.uploadFailure(error);
                        }
                    }
                });
            }, throwable -> {
                if (uploadFilesFinish != null) {
                    uploadFilesFinish.uploadFailure(Log.getStackTraceString(throwable));
                }
            });

        } catch (Exception ex) {
            // As in the first single-file overload, a setup exception is only logged.
            Log.d("uploadFiles", "uploadFiles:" + Log.getStackTraceString(ex));
        }
    }

}
