/*
 * Configures a WebView for JavaScript pages and relays its page, download, scroll, title and
 * progress events to one optional WebViewListener. Page and request events come through an
 * anonymous WebViewClient, which also serves some asset URLs from local files. Titles, progress
 * and fullscreen video go through the inner MyWebChromeClient, which swaps a video view into the
 * parent and rotates the activity, so setAct must be called before any video goes fullscreen.
 */
package com.drarorel.dossier.discover.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welveza.discussioncircle.helper.FileHelper;
import com.welveza.discussioncircle.helper.URLHelper;
import com.welveza.discussioncircle.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;

public class CustomCircleWebView extends WebView {
    /**
     * Null until setWebViewListener is called, and every forwarding call checks for null, so
     * earlier events are dropped.
     */
    private WebViewListener listener;
    /**
     * Set to true by onPageFinished and never reset here, so it stays true across later page
     * loads.
     */
    private boolean isPageFinish = false;
    private MyWebChromeClient chromeClient;
    /**
     * The chrome client changes this activity's orientation without a null check.
     */
    private Activity act;

    public CustomCircleWebView(Context context) {
        this(context, null);
    }

    public CustomCircleWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCircleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setAct(Activity act){
        this.act = act;
    }

    private void init() {
        setFocusableInTouchMode(true);
        setFocusable(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setBlockNetworkImage(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Cache mode is chosen once, at construction: with no connection only cached content
        // loads, and a later reconnect does not switch it back.
        if (NetworkUtil.isNetworkConnected(getContext())) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // No download starts here; the listener gets only the URL and MIME type.
        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (listener != null) {
                listener.onDownload(url, mimetype);
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStarted(view, url, favicon);
                }
                super.onPageStarted(view, url, favicon);
            }

            // The listener is only notified and its boolean is ignored; the default client's
            // answer decides whether loading is overridden.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.onOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("2_______" + System.currentTimeMillis());
                super.onPageFinished(view, url);
                // Set before the listener runs, so isPageFinish() already reads true inside the
                // listener's onPageFinished.
                isPageFinish = true;
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (listener != null) {
                    listener.onPageError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse resourceResponse = super.shouldInterceptRequest(view, url);
                // Below Lollipop the asset lookup runs in this overload; from Lollipop on, the
                // request overload below does it and this one returns the default response
                // unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    return getWebResourceResponse(url, resourceResponse);
                return resourceResponse;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse resourceResponse = super.shouldInterceptRequest(view, request);
                return getWebResourceResponse(String.valueOf(request.getUrl()), resourceResponse);
            }

            private WebResourceResponse getWebResourceResponse(String url, WebResourceResponse resourceResponse) {

                // Non-asset URLs, and asset URLs with no local file, keep the default response.
                if (URLHelper.isNotAssetURL(url)) {
                    return resourceResponse;
                }

                InputStream inputStream = FileHelper.openLocalAsset(url);
                if (inputStream == null) {
                    return resourceResponse;
                }
                WebResourceResponse r = resourceResponse;
                // Only .js and .css files are served from the local stream, as UTF-8; for example,
                // an asset URL ending in app.css comes back as text/css.
                if (url.endsWith(".js")) {
                    r = new WebResourceResponse(
                        "application/x-javascript", "UTF-8", inputStream);
                } else if (url.endsWith(".css")) {
                    r = new WebResourceResponse("text/css", "UTF-8", inputStream);
                } else {
                    // Other asset types are not served, so the stream opened above is closed and
                    // the default response is kept.
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                return r;
            }
        });

        chromeClient = new MyWebChromeClient();
        setWebChromeClient(chromeClient);
    }

    /**
     * Runs the same teardown as the WebView's hide callback, which sets portrait even when no
     * video is showing.
     */
    public void quitVideoFullScreen(){
        if(chromeClient != null){
            chromeClient.onHideCustomView();
        }
    }

    public MyWebChromeClient getChromeClient() {
        return chromeClient;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    public interface WebViewListener {

        void onPageFinished(WebView view, String url);

        boolean onOverrideUrlLoading(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onDownload(String url, String mimetype);

        void onProgressChanged(WebView view, int newProgress);

        void onReceiveTitle(WebView view, String title);

        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onPageError(WebView view, int errorCode, String description, String failingUrl);
    }

    public boolean isPageFinish() {
        return isPageFinish;
    }

    public class MyWebChromeClient extends WebChromeClient {
        private View myView;
        private CustomViewCallback myCallback;
        private boolean isVideoFullscreen;

        /**
         * Sets landscape before any check. If a callback is still held, that earlier view is told
         * it is hidden and the new view is not added. Otherwise the video view goes into this
         * WebView's parent, which must be a ViewGroup.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }

            ViewGroup parent = (ViewGroup) getParent();
            // Below Android M the WebView leaves its parent while the video shows and is put back
            // in onHideCustomView; from M on, both views stay in the parent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                parent.removeView(CustomCircleWebView.this);
            }
            parent.addView(view);
            myView = view;
            myCallback = callback;
            isVideoFullscreen = true;
        }

        @Override
        public void onHideCustomView() {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }
                ViewGroup parent = (ViewGroup) myView.getParent();
                parent.removeView(myView);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    parent.addView(CustomCircleWebView.this);
                }
                myView = null;
            }
            isVideoFullscreen = false;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onReceiveTitle(view, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (listener != null) {
                listener.onProgressChanged(view, newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Returns true while video is fullscreen so the caller can consume the back press; the
         * flag itself is cleared only in onHideCustomView.
         */
        public boolean onBackPressed() {

            if (isVideoFullscreen) {
                if (myCallback != null)
                    myCallback.onCustomViewHidden();
                return true;
            }
            return false;
        }
    }

}
