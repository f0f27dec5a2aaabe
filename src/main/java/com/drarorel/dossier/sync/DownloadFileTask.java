package com.drarorel.dossier.sync;

import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.CacheUtil;
import com.welveza.followup.model.MedicalRecord_Affix;

import java.io.InputStream;

/**
 * Downloads one file of an attachment from the record's folder on the server
 * ({userId}/{recordUid}/{file name}) to its local path, then reports the outcome.
 */
public class DownloadFileTask implements Runnable {
    private final MedicalRecord_Affix affix;
    private final String localPath;
    private final DownloadCallBack callBack;

    public DownloadFileTask(MedicalRecord_Affix affix, String localPath, DownloadCallBack callBack) {
        this.affix = affix;
        this.localPath = localPath;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        boolean written = false;
        try {
            String url = CacheUtil.getFileDownloadUrl(affix.getMedicalrecorduid(), FileUtils.getFileName(localPath));
            InputStream in = HttpServese.downloadFile(url);
            written = in != null && FileUtils.write(in, localPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callBack == null) {
            return;
        }
        if (written) {
            callBack.onSuccess();
        } else {
            callBack.onFail();
        }
    }

    public interface DownloadCallBack {
        void onSuccess();

        void onFail();
    }
}
