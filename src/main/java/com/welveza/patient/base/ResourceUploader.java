/*
 * Uploads local files to cloud storage and reports the stored URL. uploadFile2 asks
 * CommonMediaCenterTool for an upload credential for one file, then hands the file to the
 * FileUploader matching the credential's channel type and reports back through UploadFinish.
 * upload2 walks a list of files through uploadFile2, collecting URLs and failed files, and calls
 * its listener once every file has answered. Within a batch, a capacity-one queue makes each put
 * wait until the previous file's callback has freed the slot, and the static blockingQueueLoop is
 * polled when a batch completes.
 */
package com.welveza.patient.base;

import android.content.Context;
import android.util.Log;

import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.patient.track.MedChartDataAnalyzer;
import com.obleren.base.utils.io.BaseIOPlusUtils;
import com.obleren.commonservice.CommonMediaCenterTool;
import com.obleren.commonservice.module.UploadCredentialBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResourceUploader {

    /**
     * The work queue is unbounded and the pool has at most one thread, so submitted tasks run one
     * at a time in submission order. A core size of 0 lets the named worker thread end after one
     * idle minute.
     */
    private static ThreadPoolExecutor  poolExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.MINUTES, new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("ResourceUploader");
            return thread;
        }
    });


    /**
     * uploadFile2 calls only uploadSuccess or uploadFailure; it never calls uploadStart.
     */
    public interface UploadFinish {
        void uploadStart();

        void uploadSuccess(String url);

        void uploadFailure(String reason);
    }

    /**
     * Static, so every batch shares it. upload2 polls it after a batch reports completion; on an
     * empty queue the poll returns null and changes nothing.
     */
    private static BlockingQueue<String> blockingQueueLoop = new LinkedBlockingDeque<>(1);

    private static boolean isRunning = false;

    synchronized private static void setRunning(boolean running) {
        isRunning = running;
    }

    public static boolean isRunning() {
        return isRunning;
    }


    /**
     * The credential is requested with a fixed scene and the file's name. That one credential then
     * supplies the uploader options, the remote path and the URL reported on success.
     */
    public static void uploadFile2(Context context, String file, UploadFinish uploadFinish) {

        UploadCredentialBody body = new UploadCredentialBody();
        body.setScene("content.casehistory.file");
        body.setFileName(BaseIOPlusUtils.getFileName(file));

        CommonMediaCenterTool.getUploadCredential(context, body).subscribe(result -> {
            // A null credential ends the upload as a failure without contacting any uploader.
            if (result == null) {
                if (uploadFinish != null) {
                    uploadFinish.uploadFailure("token is null");
                }
                return;
            }
            FileUploaderOptions options = new FileUploaderOptions.Builder().build(result);
            FileUploader uploader = FileUploader.getInstance(context, result.getChannel().getChannelType());
            uploader.uploadFile(file, result.getFilePath(), options, new UploadCallback() {
                @Override
                public void onSuccess() {
                    if (uploadFinish != null) {
                        uploadFinish.uploadSuccess(result.getSaveUrl());
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    if (uploadFinish != null) {
                        uploadFinish.uploadFailure(errMsg);
                    }
                }
            });
        }, error -> {
            if (uploadFinish != null) {
                // Errors from the credential request are reported as the full stack trace text,
                // not just the message.
                uploadFinish.uploadFailure(Log.getStackTraceString(error));
            }
        });
    }

    @Deprecated
    public static void track(String type, String step, String reason) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("item_type", "ResourceUploader:116");
        properties.put("action", "uploadFile");
        properties.put("type", type);
        properties.put("result", step);
        properties.put("reason", reason);
        MedChartDataAnalyzer.trackEvent("androidtest", properties);

    }


    public interface onUploadListener {
        void onComplete(List<String> urlList, List<File> failedFiles, boolean isSuccess);
    }

    /**
     * For a null or empty list the listener is called at once with empty lists and true. Otherwise
     * it is called once, after the last file answers.
     */
    public static void upload2(Context context, List<File> files, int patientId, onUploadListener listener) {

        List<String> uploadSuccess = new ArrayList<>();
        List<File> uploadFailure = new ArrayList<>();

        if (files == null || files.size() == 0) {

            track("step3 LoopUploader upload2 files 0", "成功", "patientid=" + patientId + " file=" + files);
            listener.onComplete(uploadSuccess, uploadFailure, true);
            return;
        }


        // capacity 1: put() waits until the previous upload has finished
        BlockingQueue<File> blockingQueue = new LinkedBlockingDeque<>(1);

        for (final File file : files) {


            try {
                // Blocks the calling thread while the previous file still holds the slot, until a
                // callback's poll frees it. On interrupt the stack trace is printed and the file
                // is still uploaded.
                blockingQueue.put(file);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            uploadFile2(context, file.getAbsolutePath(), new UploadFinish() {
                @Override
                public void uploadStart() {

                }

                @Override
                public void uploadSuccess(String url) {
                    // Frees the batch slot first, so the loop can queue the next file.
                    blockingQueue.poll();

                    MedChartDataAnalyzer.trackUploadSuccess(file.getName(), String.valueOf(patientId));

                    uploadSuccess.add(url);

                    // Counts answers, not successful uploads. With three files, two successes and
                    // one failure, the third callback sees 2 + 1 == 3 and reports two URLs, one
                    // failed file and false.
                    if (uploadSuccess.size() + uploadFailure.size() == files.size()) {
                        listener.onComplete(uploadSuccess, uploadFailure, uploadFailure.size() == 0);
                        blockingQueueLoop.poll();
                    }

                }

                @Override
                public void uploadFailure(String reason) {
                    blockingQueue.poll();
                    MedChartDataAnalyzer.trackFileUploadError(file + "  " + reason, String.valueOf(patientId));


                    uploadFailure.add(file);

                    if (uploadSuccess.size() + uploadFailure.size() == files.size()) {
                        listener.onComplete(uploadSuccess, uploadFailure, uploadFailure.size() == 0);
                        blockingQueueLoop.poll();
                    }
                }
            });
        }


    }


}
