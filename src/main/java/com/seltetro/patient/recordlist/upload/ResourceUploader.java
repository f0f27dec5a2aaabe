/*
 * Runs queued file batches on a single background thread, and provides a one-shot file upload
 * wrapper. addResource enqueues a ResourceEntity and, if no loop is active, submits a
 * LoopUploader. The loop polls entities and starts upload2 for each one. After each non-empty
 * batch it puts a token into a one-slot queue that the batch's final callback empties, so the loop
 * waits at that put while an earlier token is still held. upload2 feeds files through another
 * one-slot queue and calls the entity's listener once every file has reported. The class lock
 * guards the running flag together with the entity queue.
 */
package com.seltetro.patient.recordlist.upload;

import com.drarorel.dossier.util.UploadUtils;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResourceUploader {
    /**
     * Pending batches, offered by addResource and polled only by the loop thread.
     */
    private static ConcurrentLinkedQueue<ResourceEntity> queue = new ConcurrentLinkedQueue<>();
    /**
     * Holds at most one token. The loop puts one after starting a non-empty batch, and upload2
     * polls one when a batch completes.
     */
    private static BlockingQueue<String> blockingQueueLoop = new LinkedBlockingDeque<>(1);
    /**
     * At most one worker thread, created on demand because the core size is 0 and dropped after
     * one idle minute. The unbounded queue holds any extra tasks.
     */
    private static ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(0, 1,
            1L, TimeUnit.MINUTES,
            new LinkedBlockingDeque<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("ResourceUploader");
            return thread;
        }
    });
    /**
     * Written under the class lock; true from when a loop is submitted until that loop finds the
     * entity queue empty.
     */
    private static boolean isRunning = false;


    private static void setRunning(boolean running) {
        synchronized (ResourceUploader.class) {
            isRunning = running;
        }
    }

    /**
     * Setting the flag before execute means later calls only enqueue instead of submitting another
     * loop.
     */
    private static synchronized void startUpload(String scene) {
        if (!isRunning) {
            ResourceUploader.setRunning(true);
            ResourceUploader.poolExecutor.execute(new LoopUploader(scene));
        }
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void addResource(String scene, ResourceEntity entity) {
        // The offer and the start check share the lock that the loop holds while testing for an
        // empty queue. So an entity cannot be offered just after the loop decides to stop without
        // a new loop being submitted.
        synchronized (ResourceUploader.class) {
            ResourceUploader.queue.offer(entity);
            startUpload(scene);
        }
    }

    private static class LoopUploader implements Runnable {
        private String scene;

        public LoopUploader(String scene) {
            this.scene = scene;
        }

        @Override
        public void run() {
            ResourceUploader.setRunning(true);

            while (true) {
                ResourceEntity poll;
                // Polling and clearing the flag together under the lock pairs with addResource:
                // any entity offered afterwards sees isRunning false and starts a new loop.
                synchronized (ResourceUploader.class) {
                    poll = queue.poll();
                    if (poll == null) {
                        ResourceUploader.setRunning(false);
                        break;
                    }
                }
                ResourceUploader.track("step2 LoopUploader blockingQueueLoop upload2", "",
                        "patientid=" + poll.getRecord().getContainerId() + " PathList=" + poll.getPathList());
                // upload2 returns once it has handed the last file to uploadFile, which may be
                // before the files finish. Completion arrives through the listener.
                ResourceUploader.upload2(scene, poll.getPathList(), poll.getRecord().getContainerId(),
                        poll.getOnUploadListener());
                // blocks until the previous entity's uploads have all completed
                // An empty batch completes at once and never polls a token, so none is put for it.
                if (poll.getPathList() == null || poll.getPathList().size() == 0) {
                    continue;
                }
                try {
                    // The token's value is never read; only its presence counts. An interruption
                    // is logged and the loop moves on.
                    ResourceUploader.blockingQueueLoop.put("aaa");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void uploadFile(String virtualModel, String path, final UploadCallback callback) {
        // A null callback is allowed and makes the upload fire-and-forget; the start notification
        // is ignored.
        UploadUtils.uploadFile(new File(path), virtualModel, new UploadUtils.UploadFinish() {
            @Override
            public void uploadSuccess(UploadCredentials.FileInfo fm) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void uploadFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }

            @Override
            public void uploadStart() {
            }
        });
    }
    @Deprecated
    public static void track(String type, String result, String reason) {
        Map<String, Object> map = new HashMap<>();
        map.put("item_type", "ResourceUploader:116");
        map.put("action", "uploadFile");
        map.put("type", type);
        map.put("result", result);
        map.put("reason", reason);
        MedChartDataAnalyzer.trackEvent("androidtest", map);
    }

    public static void upload2(final String scene, final List<File> files, final int patientId, final onUploadListener
            uploadListener) {

        // Both lists are shared by the callbacks. Their combined size reaching files.size() marks
        // completion, so the listener runs once if each file reports exactly once.
        final List<File> uploadSuccess = new ArrayList<>();
        final List<File> uploadFailure = new ArrayList<>();

        // A null or empty batch completes immediately with allSuccess true and never touches
        // blockingQueueLoop.
        if (files == null || files.size() == 0) {
            track("step3 LoopUploader upload2 files 0", "成功", "patientid=" + patientId + " file=" + files);
            uploadListener.onComplete(uploadSuccess, uploadFailure, true);
            return;
        }
        // capacity 1: uploads run one file at a time
        final BlockingQueue<File> blockingQueue = new LinkedBlockingDeque<>(1);

        for (final File file : files) {
            try {
                // An interruption is only logged, and the file is still passed to uploadFile.
                blockingQueue.put(file);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ResourceUploader.uploadFile(scene, file.getAbsolutePath(), new UploadCallback() {
                @Override
                public void onSuccess() {
                    blockingQueue.poll();
                    MedChartDataAnalyzerHelper.trackUploadSuccess(file.getName(), String.valueOf(patientId));
                    uploadSuccess.add(file);
                    if (uploadSuccess.size() + uploadFailure.size() == files.size()) {
                        // Runs on the last callback. For example, three files with two successes
                        // and one failure call onComplete on the third callback with allSuccess
                        // false, then release the loop token.
                        uploadListener.onComplete(uploadSuccess, uploadFailure, uploadFailure.size() == 0);
                        ResourceUploader.blockingQueueLoop.poll();
                    }
                }

                @Override
                public void onFailure(String message) {
                    blockingQueue.poll();
                    MedChartDataAnalyzerHelper.trackFileUploadError(file.toString() + "  " + message,
                            String.valueOf(patientId));
                    uploadFailure.add(file);
                    if (uploadSuccess.size() + uploadFailure.size() == files.size()) {
                        uploadListener.onComplete(uploadSuccess, uploadFailure, uploadFailure.size() == 0);
                        ResourceUploader.blockingQueueLoop.poll();

                    }
                }
            });
        }
    }

    /**
     * Called once per batch with the files that succeeded, the files that failed, and whether the
     * failure list is empty.
     */
    public interface onUploadListener {
        public void onComplete(List<File> successList, List<File> failureList, boolean allSuccess);
    }
}
