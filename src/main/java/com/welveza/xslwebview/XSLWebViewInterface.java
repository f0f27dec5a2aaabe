package com.welveza.xslwebview;

import android.app.Activity;
import android.webkit.WebView;

import com.welveza.xslwebview.clients.XSLWebViewCustomClient;
import com.welveza.xslwebview.view.XSLWebView;

import java.util.List;

/**
 * The web container a screen shows: its view, its WebView, the plugins of its JS bridge, and the
 * calls from native code into the page.
 */
public interface XSLWebViewInterface {

    Activity getActivity();

    /**
     * The container's view (an XSLWebView: title bar and WebView).
     */
    XSLWebView getXSLWebView();

    WebView getWebView();

    void loadUrl(String url);

    boolean canGoBack();

    void goBack();

    void destroy();

    void enablePlugins(List<XSLWebViewPlugin> plugins);

    /**
     * Adds "|"-separated feature names to those the page is told the app supports.
     */
    void appendFeatureList(String features);

    /**
     * Calls the page's global function with params as its one string argument.
     */
    void callJsMethod(String function, String params);

    void invokeJsCallback(String callbackId, boolean success, String data);

    void notifyVisibilityChanged(boolean visible);

    void initWebViewClient(XSLWebViewCustomClient client);
}
