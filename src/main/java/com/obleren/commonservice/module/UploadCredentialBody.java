package com.obleren.commonservice.module;

import java.util.List;

/**
 * Request for an upload credential: the scene the file belongs to (e.g. "content.patient.file")
 * and the name of the one file, or the names of several.
 */
public class UploadCredentialBody {
    private String scene;
    private String fileName;
    private List<String> fileNames;

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }
}
