/*
 * Runs the periodic cleanup of cached medical-record files and builds download URLs for
 * attachments. checkCache is the entry point: it cleans up and reports to analytics only when
 * shouldCheck finds the last check too old and a user is logged in. The check time is stored in
 * MySharedPreferences. shouldCheck sets it on first use and delExpiredCache renews it after a
 * finished run. getRealDownloadUrl turns an attachment path into a redirect URL through
 * AppUrls.getRedirectUrl.
 */
package com.drarorel.dossier.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.seltetro.patient.model.DocLinkInfo;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.io.File;
import java.util.List;

public class CacheUtil {
    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000. The field is not final,
     * so other code can reassign it.
     */
    public static long DEFAULT_CHECK_INTERVAL = 3 * 24 * 60 * 60 * 1000L;

    /**
     * 缓存是否需要检查确实是否超过了检查时间要求
     *
     * @return 判断是否超过三天
     */
    public static boolean shouldCheck() {
        // A stored time of 0 means no check was ever recorded; setting it now and returning false
        // makes the first cleanup wait a full interval. After that the result is true only once
        // strictly more than the interval has passed, e.g. last check at T, now T + 259,200,001.
        long checkTime = MySharedPreferences.getCacheCheckTime();
        if (checkTime == 0) {
            setChecked();
            return false;
        }
        return System.currentTimeMillis() - checkTime > DEFAULT_CHECK_INTERVAL;
    }

    /**
     * The directory comes from the current user's id, not from any argument, and the last argument
     * becomes the text after the dot: docType 2, docId 15, name "a" and user "pdf" give
     * ".../2_15_a.pdf".
     */
    public static String getDocFilePath(int docType, long docId, String name, String user) {
        Context context = XSLApplicationLike.getInstance();
        String userId = UserSystemUtil.getCurrentUserId();
        File dirFile = IOUtils.makeUserDir(context, userId);
        return dirFile.getAbsolutePath() + "/" + docType + "_" + docId + "_" + name + "." + user;
    }

    /**
     * 设置检测时间
     */
    public static void setChecked() {
        MySharedPreferences.setCacheCheckTime(System.currentTimeMillis());
    }

    public static Long getMedicalRecordFilesSize() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return 0L;
        } else {
            return FileUtils.getTotalSizeOfFilesInDir(IOUtils.getExternalDirForRecord());
        }
    }

    public static void delExpiredCache() {
        try {
            // A negative cache life turns cleanup off. The method returns without touching files
            // or renewing the check time, so shouldCheck keeps returning true.
            long cacheLife = MySharedPreferences.getCacheLife();
            if (cacheLife < 0) {
                return;
            }
            // The cutoff is now minus the cache life, formatted by StringUtils.transferLongToTime
            // into the text the DAO query takes.
            long expireTimestamp = System.currentTimeMillis() - cacheLife;

            String time = StringUtils.transferLongToTime(expireTimestamp);

            List<String> filePaths = MedicalRecord_AffixDao.getInstance().findAffixPathAfterTime(time);
            for (String filePath : filePaths) {
                if (extractFileName(filePath).startsWith("c_")) {
                    continue;
                }
                if (FileUtils.fileExists(filePath)) {
                    FileUtils.setDeleteFilePath(filePath);
                }
                // Image attachments can have a companion file whose extension is prefixed with
                // "xsl_"; see getXslPath.
                if (FileUtils.fileExists(getXslPath(filePath))) {
                    FileUtils.setDeleteFilePath(getXslPath(filePath));
                }
            }
            // 清空本地临时文件
            File ccf = IOUtils.getCacheDir();
            // listFiles returns null when the directory is missing or unreadable. Only direct
            // entries are removed, since File.delete fails on a non-empty subdirectory.
            File[] tmpFiles = ccf.listFiles();
            if (tmpFiles != null) {
                for (File tmp : tmpFiles) {
                    tmp.delete();
                }
            }
            // 清空缓存文件
            File httpCache = IOUtils.getHttpCacheDir();
            File[] httpCacheFiles = httpCache.listFiles();
            if (httpCacheFiles != null) {
                for (File file : httpCacheFiles) {
                    file.delete();
                }
            }
            // 设置一下清缓存时间
            setChecked();
        } catch (Throwable e) {
            // Any Throwable is only printed. setChecked is skipped in that case, so the next
            // checkCache call tries the cleanup again.
            e.printStackTrace();
        }
    }

    /**
     * Maps ".jpg", ".jpeg" and ".png" paths to their companion path, e.g. "/d/p.png" to
     * "/d/p.xsl_png"; any other ending gives an empty string.
     */
    private static String getXslPath(String path) {
        if (path.endsWith(".jpg")) {
            return path.replace(".jpg", ".xsl_jpg");
        } else if (path.endsWith(".jpeg")) {
            return path.replace(".jpeg", ".xsl_jpeg");
        } else if (path.endsWith(".png")) {
            return path.replace(".png", ".xsl_png");
        }
        return "";
    }

    public static String getRealDownloadUrl(Context context, MedicalRecord_Affix affix, String path) {
        String fileName = "";
        // fileName is set only for paths under the external record directory or for bare names
        // without "/"; any other path keeps an empty name and is redirected as given.
        if (path.contains(IOUtils.getExternalDirForRecord().toString())) {
            fileName = FileUtils.getFileName(path);
        }
        if (!path.contains("/")) {
            fileName = path;
        }
        String mediaUrl = path;
        // contains matches "c_" anywhere in the name; only a leading "c_" is rewritten. An
        // image "c_x.jpg" becomes "<userId>/<uid>/x.jpg", and a "vedio" one becomes ".../b_x.jpg".
        // Other file types keep the original path. The result is requested as a 200×150 thumbnail.
        if (!TextUtils.isEmpty(fileName) && fileName.contains("c_")) {
            String fileUrl = path;
            if ("vedio".equals(affix.getFiletype())) {
                if (!TextUtils.isEmpty(fileName)) {
                    fileUrl = CacheUtil.getFileDownloadUrl(affix.getMedicalrecorduid(), fileName.replaceFirst("^c_", "b_"));
                }
            } else if ("image".equals(affix.getFiletype())) {
                if (!TextUtils.isEmpty(fileName)) {
                    fileUrl = CacheUtil.getFileDownloadUrl(affix.getMedicalrecorduid(), fileName.replaceFirst("^c_", ""));
                }
            }
            mediaUrl = AppUrls.getRedirectUrl(XSLApplicationLike.getInstance(),
                    StringUtils.convertToQiNiuThumbnailUrl(fileUrl, 200, 150), "medchart.casefolder.file");
        } else {
            mediaUrl = path;
            if (!TextUtils.isEmpty(fileName)) {
                // E.g. path "p.jpg", record "r1" owned by user "u9" gives "u9/r1/p.jpg", which the
                // redirect below wraps as the root plus
                // "?scene=medchart.casefolder.file&sourceUrl=u9%2Fr1%2Fp.jpg" unless a local file
                // is found.
                mediaUrl = CacheUtil.getFileDownloadUrl(affix.getMedicalrecorduid(), fileName);
            }
            mediaUrl = AppUrls.getRedirectUrl(XSLApplicationLike.getInstance(), mediaUrl, "medchart.casefolder.file");
        }
        return mediaUrl;
    }

    public static String getRealDownloadUrl(DocLinkInfo docInfoForLink, String path) {
        String fileUrl = docInfoForLink.getLink();
        return AppUrls.getRedirectUrl(XSLApplicationLike.getInstance(), fileUrl, "medchart.casefolder.file");
    }

    public static String getFileDownloadUrl(String recorduid, String fileName) {
        // The result is a relative path with no host; if the DAO returns no user id, the text
        // "null" becomes its first segment.
        String userId = MedicalRecordDao.getInstance().findUserId(recorduid);
        return userId + "/" + recorduid + "/" + fileName;
    }

    /**
     * 获取病例附件的附件名称
     *
     * @param path 附件路径
     * @return 附件名称
     */
    public static String extractFileName(String path) {
        return FileUtils.getFileName(path);
    }

    public static void checkCache() {
        // shouldCheck runs first, so it can set the initial check time even when no user is logged
        // in.
        if (CacheUtil.shouldCheck() && UserSystemUtil.hasUserLogin()) {
            delExpiredCache();
            trackDelExpiredCache();
        }
    }

    private static void trackDelExpiredCache() {
        // Bytes divided by 1,048,576 give mebibytes. Milliseconds divided by 86,400,000 give whole
        // days, truncated, so a 604,800,000 ms life is labelled "7天". The size is measured after
        // delExpiredCache returns.
        float cleanSpace = CacheUtil.getMedicalRecordFilesSize() / 1048576f;
        long cachedMillis = MySharedPreferences.getCacheLife();
        long cacheLife = cachedMillis / (24 * 60 * 60 * 1000L);
        MedChartDataAnalyzerHelper.trackCleanSpace(cleanSpace, cacheLife + "天");
    }
}
