/*
 * Static helpers for local files: existence and size checks, text and byte-stream reads and
 * writes, whole-file copies with one retry, Java serialization of objects to a path, recursive
 * directory sizing, and turning a content Uri into a filesystem path through the content resolver.
 * Most methods catch their own exceptions and report failure through a false, empty or null return
 * rather than throwing. copyFile, writeObjectToPath and readObejctFromPath are static
 * synchronized, so they share the class lock and never run at the same time in one process. The
 * image-path helpers build names under the record directory that IOUtils supplies.
 */
package com.welveza.followup.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.drarorel.dossier.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Deletes the file only if it exists and ignores the boolean from delete(); any Throwable,
     * including the one a null path raises in the File constructor, is printed rather than thrown.
     */
    public static void setDeleteFilePath(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return;
            }

            LogUtil.d("delete", path);
            file.delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean fileExists(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return false;
        }
        File f = new File(filePath);
        // A zero-length file counts as absent here, unlike notExists, which checks only existence.
        return f.exists() && f.length() > 0;
    }

    /**
     * 读取SD卡中文本文件
     */
    public static String readSDFile(String url) {
        File file = new File(url);
        // Reads one char at a time through a UTF-8 reader; on any error the text read so far is
        // returned, so a missing file gives an empty string.
        StringBuffer sb = new StringBuffer();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            BufferedReader in = new BufferedReader(new InputStreamReader(bis,
                    "UTF-8"));
            while (true) {
                int i = in.read();
                if (-1 == i) {
                    break;
                }
                sb.append((char) i);
            }
            fis.close();
            bis.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the file stream when an exception skipped the explicit closes above.
            IOUtils.closeQuietly(fis);
        }

        return sb.toString();
    }

    /**
     * 保存txt文本到指定路径
     */
    public static void redTexttoSd(String strFilePath, String content) {
        // Overwrites the file with content encoded in the platform default charset; IO errors,
        // such as a missing parent directory, are logged and not thrown.
        try {
            File file = new File(strFilePath);
            FileOutputStream fis = new FileOutputStream(file);
            try {
                fis.write(content.getBytes());
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
        }

    }

    /**
     * Runs doCopy and, on any failure, waits 300 ms and tries once more; it returns true only when
     * one of the two attempts completes, and a second failure is not logged.
     */
    public synchronized static boolean copyFile(File src, File dest) {
        boolean result = false;
        try {
            doCopy(src, dest);
            result = true;
        } catch (Throwable ex) {
            LogUtil.e(ex.getMessage());
            try {
                // 第一次失败 休眠300毫秒 在执行一次
                Thread.sleep(300);
                doCopy(src, dest);
                result = true;
            } catch (Throwable ex1) {
                result = false;
            }
        }

        return result;
    }

    private static void doCopy(File src, File dest) throws Throwable {

        // Any existing destination is removed first, so the copy always starts from a new file.
        if (dest.exists()) {
            dest.delete();
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            byte[] buffer = new byte[4096];
            int len = -1;

            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } finally {
            // Close errors are only printed, so a failed close does not fail the copy, while read
            // and write errors still reach copyFile.
            try {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static int getFileSize(String path) {
        if (notExists(path)) {
            return 0;
        }
        File f = new File(path);
        // The long length is cast to int, which keeps only the low 32 bits, so the value is exact
        // only for sizes below 2^31 bytes.
        return (int) f.length();
    }

    public static String getFilePathImageB(String path) {
        return getFilePathImage(path, "/b_");
    }

    public static String getFilePathImageC(String path) {
        return getFilePathImage(path, "/c_");
    }

    public static String getFileName(String path) {
        if (StringUtils.isBlank(path)) {
            return StringUtils.EMPTY_STRING;
        }
        // Returns the text after the last '/', or the whole path when there is none, because
        // lastIndexOf gives -1 and -1 + 1 is 0.
        return path.substring(path.lastIndexOf("/") + 1, path.length());
    }

    private static String getFilePathImage(String oldBoo, String filePathB) {
        // Every "mp4" in the path is replaced, not just the extension, and only the final name is
        // kept, so /a/mp4/x.mp4 becomes x.jpeg and getFilePathImageB returns the record directory
        // followed by /b_x.jpeg.
        String booRename = oldBoo.replace("mp4", "jpeg");
        return IOUtils.getExternalDirForRecord().toString()
                + filePathB
                + FileUtils.getFileName(booRename);
    }

    /**
     * Blank paths count as not existing; an existing empty file counts as existing.
     */
    public static boolean notExists(String path) {
        if (StringUtils.isBlank(path)) {
            return true;
        }

        File f = new File(path);
        return !f.exists();
    }

    /**
     * Copies the stream into the file, creating missing parent directories and the file first; the
     * input stream is closed in finally on every path, and IO errors give false instead of being
     * thrown.
     */
    public static boolean write(InputStream in, String path) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean ret = false;
        try {
            File f = new File(path);
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            bis = new BufferedInputStream(in);
            bos = new BufferedOutputStream(new FileOutputStream(f));

            byte[] buff = new byte[2048];
            int len = -1;
            while ((len = bis.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            bos.flush();
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(bis);
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(in);
        }
        return ret;
    }

    /**
     * Unlike the stream overload, this one lets write errors reach the caller; the file is
     * replaced rather than appended, using the default charset.
     */
    public static void write(File src, String content) throws Exception {
        BufferedWriter wr = new BufferedWriter(new FileWriter(src));
        try {
            wr.write(content);
        } finally {
            wr.close();
        }
    }

    /**
     * Sums file lengths recursively; a directory that is missing or cannot be listed adds zero
     * because listFiles returns null for it.
     */
    public static long getTotalSizeOfFilesInDir(final File file) {
        if (file.isFile())
            return file.length();
        final File[] children = file.listFiles();
        long total = 0;
        if (children != null)
            for (final File child : children)
                total += getTotalSizeOfFilesInDir(child);
        return total;
    }

    /**
     * Writes obj with Java serialization, replacing any earlier contents; returns false for a null
     * obj, a blank path, a file that cannot be created, or an IO error such as a non-Serializable
     * object.
     */
    public synchronized static boolean writeObjectToPath(String path, Object obj) {
        if (null == obj || StringUtils.isBlank(path)) {
            return false;
        }
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;

        try {
            File outFile = new File(path);
            if (!outFile.exists() && !outFile.createNewFile()) {
                return false;
            }
            fileOut = new FileOutputStream(outFile);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(obj);
            out.flush();
            return true;
        } catch (IOException i) {
            i.printStackTrace();
            return false;
        } finally {
            // The object stream is closed before the file stream it wraps; close errors are only
            // printed, so a true result already chosen stands.
            try {
                if (null != out) {
                    out.close();
                }
                if (null != fileOut) {
                    fileOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the deserialized object, or null when the file is absent or reading fails, so
     * callers must check for null and cast the result.
     */
    public synchronized static Object readObejctFromPath(String path) {
        File fileInFile = new File(path);
        if (!fileInFile.exists()) {
            return null;
        }

        Object result = null;
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(fileInFile);
            in = new ObjectInputStream(fileIn);
            result = in.readObject();
            return result;
        } catch (IOException | ClassNotFoundException i) {
            i.printStackTrace();
            return result;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != fileIn) {
                    fileIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queries the content resolver for the DATA column of contentUri and returns the first row's
     * value; a null cursor, no columns, or any exception gives an empty string, and the cursor is
     * closed in finally.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            Log.i(TAG, "getRealPathFromUri: "+contentUri);
            String[] proj = {MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null || cursor.getColumnCount() <= 0) {
                Log.w(TAG, "getRealPathFromUri: invalid cursor=" + cursor + ", contentUri=" + contentUri);
                return "";
            }
            // The result of moveToFirst is not checked; on an empty result the getString calls
            // below throw, and the catch turns that into an empty string.
            cursor.moveToFirst();

            // Throws when the provider gives no DATA column, which the catch also turns into an
            // empty string.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.getString(cursor.getColumnIndex(proj[1]));

            Log.i(TAG, "getRealPathFromUri: column_index=" + column_index + ", path="+path);
            return path;
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromUri failed: "+e+", contentUri="+contentUri, e);
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getFilenameWithExtension(String pFilePath) {
        if (pFilePath == null || pFilePath.length() == 0) {
            return "";
        }
        // Takes the text after the last platform separator; with no separator the whole string is
        // returned, and null or empty input gives an empty string.
        return pFilePath.substring(pFilePath.lastIndexOf(File.separator) + 1);
    }

    public static boolean isFilePathWithExtension(String pFilePath) {
        // True when the name part holds a dot anywhere: "a/b.c/file" gives false because only
        // "file" is checked, while ".hidden" gives true.
        return getFilenameWithExtension(pFilePath).contains(".");
    }

}
