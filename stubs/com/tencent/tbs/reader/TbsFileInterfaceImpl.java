// Stand-in for Tencent's TBS file-reader engine (a licensed document renderer, not rebuilt). Plain:
// the engine never loads, so initEngine reports an error code and the callers show their failure path.
package com.tencent.tbs.reader;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;

public class TbsFileInterfaceImpl {

    /** Action reported to the init callback, with the engine's result code as args. */
    public static final int ACTION_INIT_RESULT = 7002;
    /** Result code: the reader engine is not available. */
    public static final int ERROR_ENGINE_UNAVAILABLE = -1;

    private static final TbsFileInterfaceImpl INSTANCE = new TbsFileInterfaceImpl();
    private static final List<String> FILE_EXTS =
            Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");
    private static String licenseKey;

    public static TbsFileInterfaceImpl getInstance() {
        return INSTANCE;
    }

    public static void setLicenseKey(String key) {
        licenseKey = key;
    }

    public static boolean isEngineLoaded() {
        return false;
    }

    public static int initEngine(Context context) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public static void initEngineAsync(Context context, ITbsReaderCallback callback) {
        if (callback != null) {
            callback.onCallBackAction(ACTION_INIT_RESULT, initEngine(context), null);
        }
    }

    public static boolean canOpenFileExt(String ext) {
        return ext != null && FILE_EXTS.contains(ext.toLowerCase());
    }

    public int openFileReader(Context context, Bundle params, ITbsReaderCallback callback, FrameLayout parent) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public void onSizeChanged(int width, int height) {
    }

    public void closeFileReader() {
    }
}
