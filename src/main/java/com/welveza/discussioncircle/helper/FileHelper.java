package com.welveza.discussioncircle.helper;

import android.net.Uri;

import com.drarorel.dossier.application.XSLApplicationLike;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's own copies of the circle pages' script and style files, kept in the assets under
 * "circle/" by file name.
 */
public class FileHelper {

    private static final String ASSET_DIR = "circle/";

    /**
     * The copy of url's file, or null when the app holds none.
     */
    public static InputStream openLocalAsset(String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return null;
        }
        try {
            return XSLApplicationLike.getInstance().getAssets().open(ASSET_DIR + name);
        } catch (IOException e) {
            return null;
        }
    }
}
