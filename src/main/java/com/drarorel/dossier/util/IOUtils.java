/*
 * Resolves where record files live, on top of the inherited base IO helpers. The no-argument
 * getExternalDirForRecord first makes sure a .nomedia marker file exists in the base directory. It
 * then returns the directory from makeUserDir for the logged-in user id, or the base directory
 * when nobody is logged in. Cache and audio paths are built under the directory given by the
 * inherited context overload.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.obleren.base.utils.io.BaseIOPlusUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件操作类
 *
 */
public class IOUtils extends BaseIOPlusUtils {

    /**
     * this path contain .nomedia
     */
    public static File getExternalDirForRecord() {
        // The .nomedia marker tells the Android media scanner to skip this folder; if creating it
        // fails, the error is only printed and a directory is still returned.
        File nmedia = new File(IOUtils.getBaseFileDir(XSLApplicationLike.getInstance()) + "/.nomedia");
        if (!nmedia.exists()) {
            try {
                nmedia.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (UserSystemUtil.hasUserLogin()) {
            return makeUserDir(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId());
        }
        else {
            return IOUtils.getBaseFileDir(XSLApplicationLike.getInstance());
        }
    }

    /**
     * Same marker step, but this returns the shared base directory whatever the login state, so
     * callers can also look there for record files.
     */
    public static File getOldExternalDirForRecord() {
        File nmedia = new File(BaseIOPlusUtils.getBaseFileDir(XSLApplicationLike.getInstance()) + "/.nomedia");
        if (!nmedia.exists()) {
            try {
                nmedia.createNewFile();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return IOUtils.getBaseFileDir(XSLApplicationLike.getInstance());
    }

    /**
     * get local storage paht
     *
     * @param fileName
     */
    public static String getLocalFilePath(String fileName) {
        return IOUtils.getBaseFileDir(XSLApplicationLike.getInstance()) + "/" + fileName;
    }

    /**
     * Returns the cache directory under the record directory.
     *
     * @return the cache directory on the device.
     */
    public static File getCacheDir() {
        return getExternalDirForRecord(getExternalDirForRecord(XSLApplicationLike.getInstance()).toString() + "/cache");
    }

    /**
     * Returns the http cache directory.
     *
     * @return the http cache directory
     */
    public static File getHttpCacheDir() {
        return getExternalDirForRecord(
                getExternalDirForRecord(XSLApplicationLike.getInstance()).toString() + "/http/cache");
    }

    /**
     * 用于录音时创建录音文件
     */
    public static String createNewAudioFilePath() {
        // The name is the time to the millisecond plus ".PCM", so two calls in one millisecond get
        // the same path; createUidAudioFilePath avoids that with a UUID.
        SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String fileName = mTimeFormat.format(new Date()) + ".PCM";
        return getExternalDirForRecord(XSLApplicationLike.getInstance()).toString() + File.separator + fileName;
    }

    public static String createUidAudioFilePath() {
        String fileName = SystemUtils.generateUUID() + ".PCM";
        return getExternalDirForRecord(XSLApplicationLike.getInstance()).toString() + File.separator + fileName;
    }

}
