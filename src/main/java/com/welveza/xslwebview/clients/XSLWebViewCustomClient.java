package com.welveza.xslwebview.clients;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A screen's own handling of the web container's page events.
 */
public interface XSLWebViewCustomClient {

    /**
     * True when the screen handled url itself.
     */
    boolean onOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onPageError(WebView view, int errorCode, String description, String failingUrl);

    void onProgressChanged(WebView view, int newProgress);

    void onTitleReceived(WebView view, String title);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams);
}
