package com.welveza.synchronize;

import com.drarorel.dossier.util.UploadUtils;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.followup.model.MedicalRecord_Affix;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Uploads one attachment file of a record and waits for the outcome (at most five minutes).
 */
public class UploadFileTask implements Callable<FileUploadResult> {
    private static final long TIMEOUT_MINUTES = 5;

    private final String chartUid;
    private final MedicalRecord_Affix affix;
    private final String localPath;

    public UploadFileTask(String chartUid, MedicalRecord_Affix affix, String localPath) {
        this.chartUid = chartUid;
        this.affix = affix;
        this.localPath = localPath;
    }

    @Override
    public FileUploadResult call() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> remotePath = new AtomicReference<>();
        UploadUtils.uploadFile(new File(localPath), FileUploaderOptions.SCENE_MEDCART_CASEFOLDER_FILE,
                new UploadUtils.UploadFinish() {
                    @Override
                    public void uploadStart() {
                    }

                    @Override
                    public void uploadSuccess(UploadCredentials.FileInfo fileInfo) {
                        remotePath.set(fileInfo.getFilePath());
                        done.countDown();
                    }

                    @Override
                    public void uploadFailure(String error) {
                        done.countDown();
                    }
                });
        boolean finished = done.await(TIMEOUT_MINUTES, TimeUnit.MINUTES);
        boolean success = finished && remotePath.get() != null;
        return new FileUploadResult(success, affix.getUid(), remotePath.get());
    }
}
