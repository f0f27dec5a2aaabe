package com.welveza.xslwebview.clients;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the chrome events of the web container to its DefaultWebViewClient (which may be null).
 */
public class XSLWebChromeClient extends WebChromeClient {

    private final DefaultWebViewClient client;

    public XSLWebChromeClient(DefaultWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (client != null) {
            client.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (client != null) {
            client.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (client != null) {
            client.onShowCustomView(view, callback);
        } else {
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onHideCustomView() {
        if (client != null) {
            client.onHideCustomView();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return client != null && client.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    /**
     * The file chooser of old WebViews (single file); nothing is chosen unless overridden.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        valueCallback.onReceiveValue(null);
    }
}
