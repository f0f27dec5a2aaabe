package com.welveza.ralph.action;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.drarorel.dossier.util.UploadUtils;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.ralph.plugins.UploadFilePlugin;
import com.welveza.ralphlib.Action;
import com.welveza.ralphlib.TaskMan;
import com.welveza.utils.UploadDataBases;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Task type 4: the back end asks for the app's data files. The databases and settings are
 * zipped and uploaded through the "uploadFilePlugin" under the scene the task names (default
 * "content.medcart.db").
 */
public class FileManager implements Action {

    private static final String TAG = "FileManager";
    private static final String DEFAULT_SCENE = "content.medcart.db";

    @Override
    public void execute(Activity activity, String params) {
        UploadFilePlugin plugin = TaskMan.getPlugin("uploadFilePlugin");
        if (plugin == null) {
            Log.w(TAG, "uploadFilePlugin is not registered");
            return;
        }
        String scene = DEFAULT_SCENE;
        if (!TextUtils.isEmpty(params)) {
            Map<?, ?> map = TaskMan.fromJson(params, Map.class);
            if (map != null && map.get("scene") != null) {
                scene = String.valueOf(map.get("scene"));
            }
        }
        File zip = UploadDataBases.copyDbFile();
        if (!zip.exists()) {
            return;
        }
        plugin.upload(Collections.singletonList(zip.getAbsolutePath()), scene, new UploadUtils.UploadFilesFinish() {
            @Override
            public void uploadStart() {
            }

            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> fileInfos) {
                zip.delete();
            }

            @Override
            public void uploadFailure(String error) {
                Log.e(TAG, "upload " + zip + ": " + error);
            }
        });
    }
}
