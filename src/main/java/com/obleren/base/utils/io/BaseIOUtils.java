package com.obleren.base.utils.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers that need no context.
 */
public class BaseIOUtils {

    /**
     * The app's own storage folder; set by BaseIOPlusUtils.getBaseFileDir, which the start calls.
     */
    public static File FIREFLY_EXT_DIR;

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // closing failed: nothing left to do
        }
    }

    /**
     * A new recording file path in the app's folder, named by the current time to the millisecond.
     */
    public static String createNewAudioFilePath() {
        File dir = FIREFLY_EXT_DIR != null ? FIREFLY_EXT_DIR : new File(System.getProperty("java.io.tmpdir"));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + ".PCM";
        return dir.getPath() + File.separator + fileName;
    }
}
