package com.welveza.xslwebview.clients;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welveza.xslwebview.view.XSLWebView;

/**
 * The web container's client: web pages load in place, other schemes go to the url override
 * plugins or to the app that handles them. It also takes the chrome events the XSLWebChromeClient
 * hands on (progress, title, full-screen video, file chooser).
 */
public class DefaultWebViewClient extends WebViewClient {

    protected XSLWebView xslWebView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public void setXslWebView(XSLWebView xslWebView) {
        this.xslWebView = xslWebView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return onOverrideUrlLoading(view, request.getUrl().toString());
    }

    /**
     * False lets the WebView load url; true means it was handled here: the app's own schemes go to
     * the url override plugins, phone, mail and other schemes to the app that handles them.
     */
    public boolean onOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
                || "data".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)) {
            return false;
        }
        boolean systemScheme = "tel".equalsIgnoreCase(scheme) || "mailto".equalsIgnoreCase(scheme)
                || "sms".equalsIgnoreCase(scheme);
        if (!systemScheme && xslWebView != null && xslWebView.overrideUrl(url)) {
            return true;
        }
        try {
            Context context = view.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for this scheme: the page stays
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (xslWebView != null) {
            xslWebView.setProgress(0);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (xslWebView != null) {
            xslWebView.setProgress(100);
        }
    }

    public void onProgressChanged(WebView view, int newProgress) {
        if (xslWebView != null) {
            xslWebView.setProgress(newProgress);
        }
    }

    public void onReceivedTitle(WebView view, String title) {
        if (xslWebView != null) {
            xslWebView.setTitle(title);
        }
    }

    /**
     * Shows a page's full-screen view (a playing video) over the activity.
     */
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        if (xslWebView == null || !(xslWebView.getContext() instanceof Activity)) {
            return;
        }
        customView = view;
        customViewCallback = callback;
        ViewGroup decor = (ViewGroup) ((Activity) xslWebView.getContext()).getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) customView.getParent();
        if (parent != null) {
            parent.removeView(customView);
        }
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    /**
     * False: no chooser is opened here.
     */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * Back first leaves the full-screen view; true when it did.
     */
    public boolean onBackPressed() {
        if (customView != null) {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
