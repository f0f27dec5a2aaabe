package io.pelvano.gopro.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on the external storage, where recordings are written.
 */
public class MemoryUtil {

    /** Free bytes on the external storage; 0 when it is not mounted. */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static double bytesToMByte(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }
}
