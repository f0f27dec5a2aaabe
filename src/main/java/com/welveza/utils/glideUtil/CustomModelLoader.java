/*
 * Lets Glide load plain String models that name remote content: handles filters out empty values,
 * local files and file or content URIs, getUrl maps the rest through AppUrls.getRedirectUrl, and
 * getHeaders adds the user's security id, agent and token. The fetch itself is delegated to the
 * GlideUrl-to-InputStream loader that Factory gets from Glide's MultiModelLoaderFactory.
 */
package com.welveza.utils.glideUtil;

import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.AppUrls;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.welveza.baseService.IOUtils;
import com.welveza.followup.utils.FileUtils;
import com.obleren.base.utils.UserCenterUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class CustomModelLoader extends BaseGlideUrlLoader<String> {
    private final OkHttpClient okHttpClient;

    public CustomModelLoader(ModelLoader<GlideUrl, InputStream> concreteLoader, OkHttpClient okHttpClient) {
        super(concreteLoader);
        this.okHttpClient = okHttpClient;
    }

    @Override
    protected String getUrl(String model, int width, int height, Options options) {
        return AppUrls.getRedirectUrl(XSLApplicationLike.getInstance(), model);
    }

    @Override
    protected Headers getHeaders(String model, int width, int height, Options options) {
        Map<String, String> headers = new HashMap<>();
        // Headers are lazy: UserCenterUtil is read each time the returned Headers is asked for its
        // map, and each read overwrites the same three keys in the one map.
        return () -> {
            if (isHandle(model)) {
                headers.put("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));
                headers.put("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
                headers.put("X-User-Token", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()));
            }
            return headers;
        };
    }

    @Override
    public boolean handles(String url) {
        return isHandle(url);
    }

    private boolean isHandle(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (FileUtils.fileExists(url)) {
            return false;
        }
        if (FileUtils.fileExists(IOUtils.getLocalFilePath(XSLApplicationLike.getInstance(), url))) {
            return false;
        }
        if (url.startsWith("file") || url.startsWith("content")) {
            return false;
        }
        return true;
    }

    public static class Factory implements ModelLoaderFactory<String, InputStream> {
        private final OkHttpClient okHttpClient;

        public Factory(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
        }

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each build wraps a fresh GlideUrl-to-InputStream delegate, so URL and header
            // handling stays here while networking stays in that loader.
            return new CustomModelLoader(multiFactory.build(GlideUrl.class, InputStream.class), okHttpClient);
        }

        @Override
        public void teardown() {
        }
    }
}
