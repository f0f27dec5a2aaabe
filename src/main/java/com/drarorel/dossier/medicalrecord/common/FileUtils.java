package com.drarorel.dossier.medicalrecord.common;

import android.text.TextUtils;

import java.io.File;

/**
 * File helpers of the record screens: those of the follow-up module, plus isFileExists.
 */
public class FileUtils extends com.welveza.followup.utils.FileUtils {

    /** True when the path names an existing file or folder; false for null or "". */
    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
