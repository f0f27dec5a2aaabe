/*
 * Builds application storage paths on top of BaseIOPlusUtils, always passing the
 * XSLApplicationLike instance as the context. The record directory comes from makeUserDir with the
 * current user id when a user is logged in, and from getBaseFileDir otherwise. Both record lookups
 * first make sure a .nomedia file exists in the base directory. Audio file paths are new names
 * placed in a record directory.
 */
package com.welveza.followup.utils;

import com.welveza.followup.application.XSLApplicationLike;
import com.obleren.base.utils.io.BaseIOPlusUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IOUtils extends BaseIOPlusUtils {

    public static File getExternalDirForRecord() {
        // The .nomedia file is created only when missing; a creation failure is printed and the
        // lookup carries on.
        File file = new File(getBaseFileDir(XSLApplicationLike.getInstance()) + "/.nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (UserSystemUtil.hasUserLogin()) {
            return makeUserDir(XSLApplicationLike.getInstance(), UserSystemUtil.getCurrentUserId());
        } else {
            return getBaseFileDir(XSLApplicationLike.getInstance());
        }
    }

    public static File getOldExternalDirForRecord() {
        File file = new File(getBaseFileDir(XSLApplicationLike.getInstance()) + "/.nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return getBaseFileDir(XSLApplicationLike.getInstance());
    }


    public static String getLocalFilePath(String name) {
        return getBaseFileDir(XSLApplicationLike.getInstance()) + "/" + name;
    }

    public static String getLocalFilePath() {
        // Joins the current user id and the current millisecond time with no separator, so user 42
        // at time 123 gives the base directory followed by /42123.
        return getBaseFileDir(XSLApplicationLike.getInstance()) + "/" + UserSystemUtil.getCurrentUserId() + System.currentTimeMillis();
    }

    public static File getCacheDir() {
        // Calls the inherited overloads that take a Context and then a String, not the no-argument
        // method above.
        return getExternalDirForRecord(getExternalDirForRecord(XSLApplicationLike.getInstance()).toString() + "/cache");
    }
    public static File getHttpCacheDir() {
        return getExternalDirForRecord(getExternalDirForRecord(XSLApplicationLike.getInstance()).toString() + "/http/cache");
    }

    /**
     * 生成以当前时间命名的录音文件路径
     */
    public static String createNewAudioFilePath(){
        // Names come from a millisecond timestamp, so two calls in the same millisecond give the
        // same path; createUidAudioFilePath uses a generated id instead.
        SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String fileName = formatter.format(new Date()) + ".PCM";
        @SuppressWarnings("static-access")
        String path = getExternalDirForRecord(XSLApplicationLike.getInstance()).toString()
                + File.separator + fileName;
        return path;
    }

    public static String createUidAudioFilePath() {
        String fileName = SystemUtils.generateUUID() + ".PCM";
        String path = getExternalDirForRecord(XSLApplicationLike.getInstance()).toString()
                + File.separator + fileName;
        return path;
    }
}
