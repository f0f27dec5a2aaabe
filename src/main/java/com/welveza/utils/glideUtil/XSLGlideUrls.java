/*
 * Wraps Glide loading so remote images go through the app's image redirect address with auth
 * headers attached. getImgRedirectUrl leaves local or already wrapped values alone and otherwise
 * URL-encodes the source into a query on AppUrls.DEFAULT_IMG_REDIRECT_ROOT, optionally with a
 * scene; loadImage loads an http result as a GlideUrl carrying security id, agent, token and trace
 * id, and otherwise loads the original string.
 */
package com.welveza.utils.glideUtil;

import android.content.Context;
import android.text.TextUtils;

import com.drarorel.dossier.util.AppUrls;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.obleren.base.utils.UserCenterUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class XSLGlideUrls {
    public static RequestBuilder loadImage(Context context, String url) {
        String redirectUrl = getImgRedirectUrl(context, url);
        // Only an http or https result gets the header-carrying GlideUrl; an empty result or a
        // local path is loaded from the untouched original string.
        if (!TextUtils.isEmpty(redirectUrl) && redirectUrl.startsWith("http")) {
            return Glide.with(context).load(getGlideUrl(context, redirectUrl));
        } else {
            return Glide.with(context).load(url);
        }
    }

    public static RequestBuilder loadImage(Context context, String url, RequestOptions options) {
        String redirectUrl = getImgRedirectUrl(context, url);
        if (!TextUtils.isEmpty(redirectUrl) && redirectUrl.startsWith("http")) {
            // Same rule as above, but the options are set as the RequestManager's default options,
            // not only this request's.
            return Glide.with(context).setDefaultRequestOptions(options).load(getGlideUrl(context, redirectUrl));
        } else {
            return Glide.with(context).setDefaultRequestOptions(options).load(url);
        }
    }

    public static GlideUrl getGlideUrl(Context context, String url) {
        // Header values are read once, here, when the GlideUrl is built, and LazyHeaders then
        // serves those fixed strings.
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context))
                .addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context))
                .addHeader("X-User-Token", UserCenterUtil.getUserToken(context))
                .addHeader("X-Trace-Id", UserCenterUtil.getTraceId())
                .build();
        return new GlideUrl(url, headers);
    }

    /**
     * 获取包装的图片地址
     */
    public static String getImgRedirectUrl(Context context, String url, String scene) {
        try {
            // Checks run in order and the first match returns the input unchanged, so null or
            // empty comes back as is.
            if (TextUtils.isEmpty(url)) {
                return url;
            }
            if (FileUtils.fileExists(url)) {
                return url;
            }
            if (FileUtils.fileExists(IOUtils.getLocalFilePath(context, url))) {
                return url;
            }
            if (url.startsWith("file")) {
                return url;
            }
            // A URL that already holds the redirect root was wrapped before, so it is not wrapped
            // twice.
            if (url.contains(AppUrls.DEFAULT_IMG_REDIRECT_ROOT)) {
                return url;
            }
            // Only the source URL is encoded, not the scene; for example "a/b.png" with scene "x"
            // becomes the root followed by "?scene=x&sourceUrl=a%2Fb.png".
            return AppUrls.DEFAULT_IMG_REDIRECT_ROOT + "?scene=" + scene + "&sourceUrl=" + URLEncoder.encode
                    (url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new RuntimeException(e);
        }
    }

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
            if (url.startsWith("file")) {
                return url;
            }
            if (url.contains(AppUrls.DEFAULT_IMG_REDIRECT_ROOT)) {
                return url;
            }
            return AppUrls.DEFAULT_IMG_REDIRECT_ROOT + "?sourceUrl=" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
