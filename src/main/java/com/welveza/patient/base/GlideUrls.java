/*
 * Builds Glide image requests: remote URLs are routed through a redirect endpoint under the media
 * center host and sent with user headers. getImgRedirectUrl decides whether a URL is rewritten,
 * getGlideUrl adds the headers, and the two-argument loadImage uses both.
 */
package com.welveza.patient.base;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.base.utils.UserCenterUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GlideUrls {
    /**
     * Fixed once, when the class loads, from the media center value at that time.
     */
    public static final String DEFAULT_IMG_REDIRECT_ROOT = PropertyUtils.getMediaCenter() + "/oss/client/available_url_redirect";

    public static RequestBuilder loadImage(Context context, String url) {
        String realUrl = GlideUrls.getImgRedirectUrl(context, url);
        // Only a result starting with "http" gets the headers. Any other result falls back to the
        // unchanged input URL.
        if (!TextUtils.isEmpty(realUrl) && realUrl.startsWith("http")) {
            return Glide.with(context).load(getGlideUrl(context, realUrl));
        } else {
            return Glide.with(context).load(url);
        }
    }

    /**
     * Unlike the two-argument form, this skips the redirect and sets options as defaults on the
     * context's request manager.
     */
    public static RequestBuilder loadImage(Context context, String url, RequestOptions options) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            return Glide.with(context).setDefaultRequestOptions(options).load(getGlideUrl(context, url));
        } else {
            return Glide.with(context).setDefaultRequestOptions(options).load(url);
        }
    }

    public static GlideUrl getGlideUrl(Context context, String url) {
        // The header arguments are read when this runs, so the GlideUrl keeps the values from this
        // call.
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context))
                .addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context))
                .addHeader("X-User-Token", UserCenterUtil.getUserToken(context))
                .addHeader("X-Trace-Id", UserCenterUtil.getTraceId())
                .build());
        return glideUrl;
    }

    public static String getImgRedirectUrl(Context context, String url, String scene) {
        try {
            if (TextUtils.isEmpty(url)) {
                return url;
            }
            if (FileUtils.fileExists(url)) {
                return url;
            }
            if (FileUtils.fileExists(IOUtils.getLocalFilePath(context, url))) {
                return url;
            }
            if (url.startsWith("file") || url.startsWith(DEFAULT_IMG_REDIRECT_ROOT)) {
                return url;
            } else {
                return DEFAULT_IMG_REDIRECT_ROOT + "?scene=" + scene + "&sourceUrl=" + URLEncoder.encode(url, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same checks as the scene form, but without the scene parameter.
     */
    public static String getImgRedirectUrl(Context context, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return url;
            }
            if (FileUtils.fileExists(url)) {
                return url;
            }
            if (FileUtils.fileExists(IOUtils.getLocalFilePath(context, url))) {
                return url;
            }
            if (url.startsWith("file") || url.startsWith(DEFAULT_IMG_REDIRECT_ROOT)) {
                return url;
            } else {
                return DEFAULT_IMG_REDIRECT_ROOT + "?sourceUrl=" + URLEncoder.encode(url, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
