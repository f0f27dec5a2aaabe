/*
 * Joins the directory from the inherited getBaseFileDir to fileName with a "/" separator.
 */
package com.welveza.baseService;

import android.content.Context;

import com.obleren.base.utils.io.BaseIOPlusUtils;

public class IOUtils extends BaseIOPlusUtils {

    public static String getLocalFilePath(Context context, String fileName) {
        return getBaseFileDir(context) + "/" + fileName;
    }
}
