/*
 * Uploads local files to cloud storage. uploadFile2 first requests an upload credential for the
 * file name, then uploads with a FileUploader chosen by the credential's channel type. It reports
 * success as a FileInfo built from that credential, or failure as a message. upload2 runs
 * uploadFile2 for each file of a list, collects successes and failures, and calls onComplete once
 * their counts together reach the list size.
 */
package com.welveza.followup.utils.upload;

import android.content.Context;
import android.util.Log;

import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;
import com.obleren.base.utils.io.BaseIOPlusUtils;
import com.obleren.commonservice.CommonMediaCenterTool;
import com.obleren.commonservice.module.UploadCredentialBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 资源文件上传
 */
public class ResourceUploader {

    /**
     * Keeps no core threads and at most one worker, which ends after a minute idle; extra tasks
     * wait in an unbounded queue, and threads are named ResourceUploader.
     */
    private static ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(0, 1,
            1, TimeUnit.MINUTES,
            new LinkedBlockingDeque<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable);
                    thread.setName("ResourceUploader");
                    return thread;
                }
            });

    /**
     * 阻塞队列，轮询
     */
    private static BlockingQueue<String> blockingQueueLoop = new LinkedBlockingDeque<>(1);
    private static boolean isRunning = false;

    public static boolean isRunning() {
        return isRunning;
    }

    public interface UploadFinish {
        void uploadStart();

        void uploadSuccess(UploadCredentials.FileInfo fileInfo);

        void uploadFailure(String info);
    }

    /**
     * isAllUploadSucceed is true exactly when failedFileList is empty, including for an empty
     * input list.
     */
    public interface onUploadListener {
        void onComplete(List<UploadCredentials.FileInfo> succeedFileInfoList, List<File> failedFileList, boolean isAllUploadSucceed);
    }


    /**
     * @param context        context
     * @param filePath       本地文件路径
     * @param uploadListener UploadFinish
     */
    public static void uploadFile2(Context context, String filePath, UploadFinish uploadListener) {
        UploadCredentialBody uploadCredentialBody = new UploadCredentialBody();
        // The scene tag is fixed for every upload; only the file name is sent with it, and the
        // local path stays on the device.
        uploadCredentialBody.setScene("hospitalonline.prescription.image");
        String fileName = BaseIOPlusUtils.getFileName(filePath);
        uploadCredentialBody.setFileName(fileName);
        // The credential arrives asynchronously and the upload starts only after it does; an error
        // in that request reaches uploadFailure as a full stack trace string.
        CommonMediaCenterTool.getUploadCredential(context, uploadCredentialBody)
                .subscribe(result -> {
                    if (null != result) {
                        FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
                        // The credential decides both the storage channel and the remote path the
                        // file is written to.
                        FileUploader.newInstance(context, result.getChannel().getChannelType())
                                .uploadFile(filePath, result.getFilePath(), options, new UploadCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (uploadListener != null) {
                                            // FileInfo is filled from the credential, because
                                            // onSuccess carries no data about the stored file.
                                            UploadCredentials.FileInfo fileInfo = new UploadCredentials.FileInfo();
                                            fileInfo.setFileUrl(result.getFileUrl());
                                            fileInfo.setFilePath(result.getFilePath());
                                            fileInfo.setFileName(result.getFileName());
                                            fileInfo.setSaveUrl(result.getSaveUrl());
                                            uploadListener.uploadSuccess(fileInfo);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        if (uploadListener != null) {
                                            uploadListener.uploadFailure(errorMessage);
                                        }
                                    }
                                });
                    } else {
                        // A null credential result is reported as the "token is null" failure.
                        if (uploadListener != null) {
                            uploadListener.uploadFailure("token is null");
                        }
                    }
                }, throwable -> {
                    if (uploadListener != null) {
                        uploadListener.uploadFailure(Log.getStackTraceString(throwable));
                    }
                });
    }

    /**
     * 上传文件组，全部结束后回调 onUploadListener
     *
     * @param context                context
     * @param filePathList           本地文件列表
     * @param maxUploadSingleFileNum 未使用
     * @param uploadListener         onUploadListener
     */
    public static void upload2(Context context, final List<File> filePathList, int maxUploadSingleFileNum, final onUploadListener uploadListener) {
        final List<UploadCredentials.FileInfo> uploadSucceedList = new ArrayList<>();
        final List<File> uploadFailList = new ArrayList<>();
        // Null or empty input completes at once as all succeeded, with two empty lists;
        // uploadListener must be non-null here and in every callback below.
        if (null == filePathList || filePathList.size() == 0) {
            uploadListener.onComplete(uploadSucceedList, uploadFailList, true);
            return;
        }
        // With capacity one, put waits while the previous file is still queued until its success
        // or failure callback polls it out, so each file starts only after the prior file's
        // callback.
        final BlockingQueue<File> blockingQueue = new LinkedBlockingDeque<>(1);
        for (final File file : filePathList) {
            try {
                blockingQueue.put(file);
            } catch (InterruptedException e) {
                // If interrupted while waiting, the trace is printed and this file is still
                // uploaded.
                e.printStackTrace();
            }
            uploadFile2(context, file.getAbsolutePath(), new UploadFinish() {
                @Override
                public void uploadStart() {

                }

                @Override
                public void uploadSuccess(UploadCredentials.FileInfo fileInfo) {
                    blockingQueue.poll();
                    uploadSucceedList.add(fileInfo);
                    // For example, 3 files with 2 successes and 1 failure reach 3, so onComplete
                    // fires once with isAllUploadSucceed false.
                    if ((uploadSucceedList.size() + uploadFailList.size()) == filePathList.size()) {
                        uploadListener.onComplete(uploadSucceedList, uploadFailList, uploadFailList.size() == 0);
                        // Frees the shared blockingQueueLoop slot, if anything holds it, once the
                        // whole batch has finished.
                        blockingQueueLoop.poll();
                    }
                }

                @Override
                public void uploadFailure(String info) {
                    blockingQueue.poll();
                    // The File captured from the loop is recorded, so callers get back the exact
                    // File objects that failed.
                    uploadFailList.add(file);
                    if ((uploadSucceedList.size() + uploadFailList.size()) == filePathList.size()) {
                        uploadListener.onComplete(uploadSucceedList, uploadFailList, uploadFailList.size() == 0);
                        blockingQueueLoop.poll();
                    }
                }
            });
        }
    }
}
