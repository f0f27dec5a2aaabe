/*
 * Packs the app's database directory and its sibling shared_prefs directory into one zip in the
 * cache directory, then hands the zip to UploadUtils for upload. uploadDbFile is the entry point:
 * it needs a network connection and a true result from HttpServese.ShouldUploadDb(). copyDbFile
 * then builds the archive through zip and ZipUtils, and uploadDatabase sends it. After a
 * successful upload HttpServese.closeUploadDb() runs on a new thread, while a failure is only
 * logged.
 */
package com.welveza.utils;

import android.os.Build;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;

import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UploadUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.cloud.domain.UploadCredentials;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class UploadDataBases{

    private static final String TAG = "UploadDataBases";

    public static void uploadDbFile() {
        if (!NetworkUtils.isNetworkConnected()){
            return;
        }
        if(HttpServese.ShouldUploadDb()) {
            File zipFile = copyDbFile();
            // zip deletes the archive when writing fails, so a missing file here means nothing
            // usable was produced and the upload is skipped.
            if (!zipFile.exists()) {
                return;
            }
            // Builds a one-element list holding the archive's absolute path; zipFile is
            // effectively final, so the anonymous initializer can read it.
            uploadDatabase(new ArrayList<String>() {{
                    add(zipFile.getAbsolutePath());
            }});
        }
    }

    private static void uploadDatabase(ArrayList<String> fileNames) {
        UploadUtils.uploadFiles(fileNames, "content.medcart.db", new UploadUtils.UploadFilesFinish() {
            @Override
            public void uploadStart() {

            }

            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> result) {
                // closeUploadDb is started on its own thread rather than run inside the success
                // callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpServese.closeUploadDb();
                    }
                }).start();
            }

            @Override
            public void uploadFailure(String errorBody) {
                Log.e(TAG, "onFailure: " + errorBody, null);
            }
        });
    }

    public static File copyDbFile(){
        String dbPath = "medchart.db";
        File dbFile=XSLApplicationLike.getInstance().getDatabasePath(dbPath);
        File dbDir = dbFile.getParentFile();
        // shared_prefs is looked up as a sibling of the database directory, under the same parent.
        File spDir = new File(dbDir.getParentFile(), "shared_prefs");

        // The name is userId-date-time-model-release.zip, with colons in the time swapped for
        // dashes, so a time of "10:30:15" becomes "10-30-15".
        File zipFile = new File(XSLApplicationLike.getInstance().getCacheDir(),UserSystemUtil.getCurrentUserId()+"-"
                + TimeUtil.getTimeYMD()+"-"
                + TimeUtil.getTime().replace(":", "-")+"-"
                + Build.MODEL+"-"
                + Build.VERSION.RELEASE+".zip");
        // Only a non-empty leftover is deleted; an empty one is simply truncated when
        // FileOutputStream opens it.
        if (zipFile.exists() && zipFile.length()>0){
            zipFile.delete();
        }
        zipFile.getParentFile().mkdirs();

        // Callers must check exists(): when writing fails, zip deletes the file, but this method
        // still returns it.
        zip(zipFile,dbDir,spDir);
        return zipFile;

    }

    /**
     * Each directory is stored under its own name at the archive root. On any exception the stack
     * trace is printed, the partial archive is deleted and the same File is still returned.
     */
    private static File zip(File zipFile, File dbDir, File spDir) {

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(fos);
            ZipUtils.ZipFiles(dbDir.getParent()+ File.separator, dbDir.getName(), zos);
            ZipUtils.ZipFiles(spDir.getParent()+ File.separator, spDir.getName(), zos);
            zos.finish();
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            zipFile.delete();
        }

        return zipFile;

    }

}
