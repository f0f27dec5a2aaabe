package com.welveza.discussioncircle.helper;

import android.net.Uri;

/**
 * Tells the circle pages' script and style files (which the app may hold a copy of) from other
 * requests.
 */
public class URLHelper {

    public static boolean isNotAssetURL(String url) {
        if (url == null) {
            return true;
        }
        String path = Uri.parse(url).getPath();
        return path == null || !(path.endsWith(".js") || path.endsWith(".css"));
    }
}
