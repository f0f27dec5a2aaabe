package com.obleren.base.utils.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders: its base folder in the app-specific external storage (internal storage when
 * there is none), one folder per user in it, and the shared photo and movie folders.
 */
public class BaseIOPlusUtils extends BaseIOUtils {

    public static File getBaseFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FIREFLY_EXT_DIR = dir;
        return dir;
    }

    /**
     * The folder for records: the base folder.
     */
    public static File getExternalDirForRecord(Context context) {
        return getBaseFileDir(context);
    }

    /**
     * The folder at path, made when it does not exist yet.
     */
    public static File getExternalDirForRecord(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The user's own folder inside the base folder, made when it does not exist yet.
     */
    public static File makeUserDir(Context context, String userId) {
        return getExternalDirForRecord(new File(getBaseFileDir(context), userId).getPath());
    }

    public static File getDCIMBaseFileDir(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    public static File getPicturesBaseFileDir(Context context) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static File getMoviesBaseFileDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(getBaseFileDir(context), Environment.DIRECTORY_MOVIES);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The last part of a path: "a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }

    public static List<String> getFileNames(List<String> paths) {
        List<String> names = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                names.add(getFileName(path));
            }
        }
        return names;
    }
}
