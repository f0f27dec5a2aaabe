/*
 * Static helpers for local file work: deleting, existence and size checks, reading and writing
 * text, copying bytes between files or from a content Uri, Java object serialization and recursive
 * directory size. Most methods catch failures and report them as false, 0, null or an empty
 * string, but both write overloads and doCopyFile throw, and copyFile relies on that to retry
 * once. The synchronized methods (both copyFile overloads and the two object methods) share the
 * FileUtils.class lock, so they run one at a time across threads. readSDFile, redTexttoSd and
 * doCopyFile release their streams through close.
 */
package com.welveza.baseService;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Objects;

public class FileUtils {
    private static final String TAG = "FileUtils";

    public FileUtils() {
    }

    /**
     * Deletes only a path that exists, and ignores the result of delete(), so callers learn
     * nothing if it fails (for example a non-empty directory). Any Throwable, including a
     * NullPointerException from a null path, is printed and swallowed.
     */
    public static void setDeleteFilePath(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            file.delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * An existing zero-byte file counts as absent here, unlike notExists, which only checks
     * existence.
     */
    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            File file = new File(filePath);
            return file.exists() && file.length() > 0L;
        }
    }

    /**
     * Decodes the whole file as UTF-8. A null Path throws from new File before the try; any later
     * failure is printed and whatever was read so far is returned, e.g. "" for a missing file.
     */
    public static String readSDFile(String Path) {
        File file = new File(Path);
        StringBuffer buffer = new StringBuffer();

        FileInputStream isr = null;
        BufferedInputStream in = null;
        BufferedReader reader = null;
        try {
            isr = new FileInputStream(file);
            in = new BufferedInputStream(isr);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            while (true) {
                int data = reader.read();
                if (data == -1) {
                    isr.close();
                    in.close();
                    reader.close();
                    break;
                }

                // Each value is one UTF-16 unit, so a surrogate pair arrives as two chars and
                // rejoins correctly in the buffer.
                buffer.append((char) data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(reader);
            close(in);
            close(isr);
        }

        return buffer.toString();
    }

    /**
     * Truncates and overwrites the file with content encoded in the platform default charset.
     * IOException is ignored, so a failed write returns silently, while a null content throws
     * NullPointerException because only IOException is caught.
     */
    public static void redTexttoSd(String Path, String content) {
        File file = new File(Path);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.close();
        } catch (IOException e) {
            ;
        } finally {
            close(fos);
        }

    }

    /**
     * copy file from src(source) to dst(target), retrying once after a short pause
     */
    public static synchronized boolean copyFile(File src, File dst) {
        try {
            doCopy(src, dst);
            return true;
        } catch (Throwable e) {
            try {
                // Any Throwable from the first attempt, Errors included, leads to one more try
                // after 300 ms; a second failure, or an interrupt during the sleep, ends in false.
                Thread.sleep(300);
                doCopy(src, dst);
                return true;
            } catch (Throwable throwable) {
            }
        }
        return false;
    }

    private static void doCopy(File src, File dst) throws Throwable {
        // The old destination is removed before the source is opened, so if src cannot be read the
        // destination is already gone.
        if (dst.exists()) {
            dst.delete();
        }
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(dst));
            // Copies in 4096-byte chunks until read reports -1.
            byte[] buffer = new byte[4096];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Throwable e) {
            // Rethrown so copyFile sees the failure and can retry.
            throw e;
        } finally {
            // Close failures are printed, not thrown, so a copy that wrote all bytes still counts
            // as success.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 for an empty or missing path; otherwise the byte length narrowed to int.
     */
    public static int getFileSize(String filePath) {
        if (notExists(filePath)) {
            return 0;
        } else {
            java.io.File file = new java.io.File(filePath);
            return (int) file.length();
        }
    }

    /**
     * Returns the text after the last '/'. For "/sdcard/a/b.txt" the last slash is at index 9, so
     * bias is 10 and the result is "b.txt". With no slash, lastIndexOf gives -1, bias 0 and the
     * whole string; a trailing slash gives "".
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        } else {
            int bias = filePath.lastIndexOf("/") + 1;
            return filePath.substring(bias, filePath.length());
        }
    }

    /**
     * Treats null or empty input as not existing, so callers can skip their own empty check.
     */
    public static boolean notExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return true;
        } else {
            java.io.File file = new java.io.File(filePath);
            return !file.exists();
        }
    }

    /**
     * Creates missing parent directories and the file, then copies the stream in 2048-byte chunks.
     * The caller's stream is consumed and closed in finally. An IOException returns false, but a
     * bare file name has no parent, so getParentFile() is null and the NullPointerException
     * propagates.
     */
    public static boolean write(InputStream in, String targetFile) throws IOException {
        java.io.File file = new java.io.File(targetFile);
        boolean result = false;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        boolean written;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            bufferedInputStream = new BufferedInputStream(in);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            byte[] bytes = new byte[2048];

            int len;
            while ((len = bufferedInputStream.read(bytes)) != -1) {
                bufferedOutputStream.write(bytes, 0, len);
            }

            bufferedOutputStream.flush();
            result = true;
            // written is set only here; the catch returns directly, so it is definitely assigned
            // at the final return.
            written = result;
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        } finally {
            IOUtils.closeQuietly(bufferedInputStream);
            IOUtils.closeQuietly(bufferedOutputStream);
            IOUtils.closeQuietly(in);
        }

        return written;
    }

    /**
     * Overwrites the file using FileWriter's default charset. Exceptions reach the caller, and the
     * finally closes the writer even when write fails.
     */
    public static void write(File file, String data) throws Exception {
        BufferedWriter bw = new BufferedWriter(new FileWriter(file));
        try {
            bw.write(data);
        } finally {
            bw.close();
        }
    }

    /**
     * For a file returns its length; for a directory returns the sum over all descendants, with
     * directory entries adding nothing. A missing path or unreadable directory makes listFiles
     * return null and counts as 0. Example: a folder with a.txt (10 bytes) and sub/b.txt (5 bytes)
     * gives 15.
     */
    public static long getTotalSizeOfFilesInDir(final File file) {
        if (!file.isFile()) {
            long size = 0L;
            File[] children = file.listFiles();
            if (null != children) {
                File[] files = children;
                int count = children.length;

                for (int i = 0; i < count; ++i) {
                    File child = files[i];
                    size += getTotalSizeOfFilesInDir(child);
                }
            }

            return size;
        } else {
            return file.length();
        }
    }

    /**
     * Rejects a null object or empty name with false. A non-Serializable obj throws
     * NotSerializableException, an IOException, which is caught and gives false. Parent
     * directories are not created, so a missing parent fails at createNewFile and also returns
     * false.
     */
    public static synchronized boolean writeObjectToPath(String fileName, Object obj) {
        if (obj != null && !TextUtils.isEmpty(fileName)) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;

            boolean written = false;
            try {
                File file = new File(fileName);
                if (!file.exists() && !file.createNewFile()) {
                    return false;
                }
                fos = new FileOutputStream(file);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(obj);
                oos.flush();
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (oos != null) {
                        oos.close();
                    }

                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return written;
        } else {
            return false;
        }
    }

    /**
     * Returns null for a missing file or on I/O or class-loading errors; a null name throws from
     * new File. Callers must cast the result to the type written by writeObjectToPath.
     */
    public static synchronized Object readObejctFromPath(String fileFullName) {
        File file = new File(fileFullName);
        if (!file.exists()) {
            return null;
        } else {
            Object result = null;
            FileInputStream fis = null;
            ObjectInputStream ois = null;

            try {
                fis = new FileInputStream(file);
                ois = new ObjectInputStream(fis);
                result = ois.readObject();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (ois != null) {
                        ois.close();
                    }

                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return result;
        }
    }

    /**
     * copy the content of inputUri to the file behind dstUri, retrying once after a short pause
     */
    public static synchronized boolean copyFile(Context context, Uri inputUri, Uri dstUri) {
        try {
            doCopyFile(context, inputUri, dstUri);
            return true;
        } catch (Throwable e) {
            try {
                // Same single retry after 300 ms as the File overload; any second failure returns
                // false.
                Thread.sleep(300);
                doCopyFile(context, inputUri, dstUri);
                return true;
            } catch (Throwable throwable) {
            }
        }
        return false;
    }

    /**
     * inputUri is opened through the ContentResolver, so content and file Uris both work as the
     * source, but the destination is opened as a plain file at dstUri.getPath(). The output is
     * created before the null check on input, so the destination is truncated even when that
     * NullPointerException is thrown. All failures propagate to copyFile.
     */
    public static void doCopyFile(Context context, Uri inputUri, Uri dstUri) throws NullPointerException, IOException {
        Log.d(TAG, "copyFile");
        Objects.requireNonNull(dstUri, "Output Uri is null - cannot copy image");
        InputStream input = null;
        OutputStream output = null;

        try {
            input = context.getContentResolver().openInputStream(inputUri);
            output = new FileOutputStream(new File(dstUri.getPath()));
            if (input == null) {
                throw new NullPointerException("InputStream for given input Uri is null");
            } else {
                final byte[] buffer = new byte[1024];
                // Stops when read returns 0 or -1.
                for (int read; (read = input.read(buffer)) > 0; ) {
                    output.write(buffer, 0, read);
                }
            }
        } finally {
            close(input);
            close(output);
        }
    }

    /**
     * A null argument is ignored and IOException from close is swallowed; other runtime exceptions
     * still propagate.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
