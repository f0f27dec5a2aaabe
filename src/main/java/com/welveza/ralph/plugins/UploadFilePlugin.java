package com.welveza.ralph.plugins;

import com.drarorel.dossier.util.UploadUtils;

import java.util.List;

/**
 * The upload service that task actions use (registered as "uploadFilePlugin"): files go to the
 * app's media centre under the given scene.
 */
public class UploadFilePlugin {

    public void upload(List<String> filePaths, String scene, UploadUtils.UploadFilesFinish finish) {
        UploadUtils.uploadFiles(filePaths, scene, finish);
    }
}
