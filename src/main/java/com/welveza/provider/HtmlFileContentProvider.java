/*
 * Content provider that serves local HTML bundle files by path; its query and write methods throw
 * UnsupportedOperationException. openAssetFile resolves a path against the app's base file
 * directory, then a fixed data directory, then the APK assets. The first two routes end in
 * openFile, which opens a file read-only only when its canonical path lies under one of those two
 * roots.
 */
package com.welveza.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.obleren.base.utils.io.BaseIOPlusUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 加载本地html,管理html解压包的访问
 */
public class HtmlFileContentProvider extends ContentProvider {
    public static final String URI_PREFIX = "content://com.drarorel.dossier.htmlfileprovider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.e("path1:", uri.getPath());
        // The URI path is used directly as an absolute file path, so URI_PREFIX followed by
        // /a/b/file.html maps to /a/b/file.html.
        File file = new File(uri.getPath());
        if (!isProvidedFile(file)) {
            throw new FileNotFoundException(uri.getPath());
        }
        // Always read-only, whatever mode was requested.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private boolean isProvidedFile(File file) {
        try {
            // Canonical paths resolve .. segments and symlinks before the prefix test, so a path
            // like base/../x is judged by where it really points.
            String path = file.getCanonicalPath();
            String sdBase = BaseIOPlusUtils.getBaseFileDir(XSLApplicationLike.getInstance()).getCanonicalPath();
            String dataBase = new File("/data/data/com.drarorel.dossier.htmlfileprovider").getCanonicalPath() + File.separator;
            return path.startsWith(sdBase) || path.startsWith(dataBase);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetManager am = getContext().getAssets();
        // Drops the leading slash so the path becomes relative, e.g. /h5/index.html becomes
        // h5/index.html.
        String filePath = uri.getPath().substring(1);
        Log.e("path:", filePath);
        String mSdcradPath = BaseIOPlusUtils.getBaseFileDir(XSLApplicationLike.getInstance()).getPath() + File.separator + filePath;
        File mSdFile = new File(mSdcradPath);
        if (mSdFile.exists()) {
            Log.e("path2:", mSdcradPath);
            // Rebuilding the URI around the absolute path lets the inherited openAssetFile pass it
            // on to openFile, which then accepts it under the base-directory rule.
            return super.openAssetFile(Uri.parse(URI_PREFIX + mSdcradPath), mode);
        }

        String mDataPath = "/data/data/com.drarorel.dossier.htmlfileprovider/" + filePath;
        File mDataFile = new File(mDataPath);
        if (mDataFile.exists()) {
            Log.e("path2:", mDataPath);
            return super.openAssetFile(Uri.parse(URI_PREFIX + mDataPath), mode);
        }

        try {
            // AssetManager.openFd only works for assets stored uncompressed; compressed ones throw
            // IOException and fall through to the next line.
            return am.openFd(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            // The fallback passes the original relative URI to openFile, which throws
            // FileNotFoundException unless that path lies under an allowed root.
            return super.openAssetFile(uri, mode);
        }
    }
}
