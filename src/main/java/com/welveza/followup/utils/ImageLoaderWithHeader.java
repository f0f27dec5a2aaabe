/*
 * Image downloader for Universal Image Loader that sends each URL through
 * ImageUtil.getImgRedirectUrl before connecting and adds four identity and tracing headers from
 * UserCenterUtil to every request.
 */
package com.welveza.followup.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ImageLoaderWithHeader extends BaseImageDownloader {
    public ImageLoaderWithHeader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(ImageUtil.getImgRedirectUrl(context,url), extra);
        // Header values are fetched again for each connection, so a changed token or id applies
        // from the next download on.
        conn.setRequestProperty("X-Security-Id", UserCenterUtil.getSecurityId(context));
        conn.setRequestProperty("X-User-Agent", UserCenterUtil.getUserAgent(context));
        conn.setRequestProperty("X-User-Token", UserCenterUtil.getUserToken(context));
        conn.setRequestProperty("X-Trace-Id", UserCenterUtil.getTraceId());
        return conn;
    }
}
