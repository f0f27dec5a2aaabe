package com.welveza.xslwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.clients.XSLWebChromeClient;
import com.welveza.xslwebview.clients.XSLWebViewCustomClient;
import com.welveza.xslwebview.cookie.XSLCookieManager;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.tracker.XSLWebViewTracker;
import com.welveza.xslwebview.view.XSLWebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The web container: an XSLWebView whose page reaches the app through the JS bridge
 * "XSLWebViewBridge":
 * <ul>
 * <li>page → app: XSLWebViewBridge.exec(pluginName, callbackId, function, paramsJson) runs the
 * plugin's function; getFeatureList() gives the "|"-separated features; trackEvent(eventId,
 * paramsJson) reports analytics;</li>
 * <li>app → page: window.XSLWebViewBridgeCallback(callbackId, success, dataString) answers a call;
 * the events "xslvisibilitychange" and "xsluserstatuschange" (detail: true/false) tell of the
 * page being shown or hidden and of sign-in or sign-out.</li>
 * </ul>
 * Pages load with the user's session cookies and headers. URLs of non-web schemes go to the url
 * override plugins.
 */
public class XSLWebViewEngine implements XSLWebViewInterface {

    public static final String BRIDGE_NAME = "XSLWebViewBridge";

    private static final Set<XSLWebViewEngine> liveEngines = Collections.newSetFromMap(new WeakHashMap<>());

    private final Activity activity;
    private final XSLWebView xslWebView;
    private final WebView webView;
    private final Map<String, XSLWebViewPlugin> plugins = new HashMap<>();
    private final Set<String> features = new LinkedHashSet<>();

    public static XSLWebViewInterface create(Activity activity) {
        return create(activity, new DefaultWebViewClient());
    }

    public static XSLWebViewInterface create(Activity activity, DefaultWebViewClient client) {
        XSLWebViewEngine engine = new XSLWebViewEngine(activity);
        engine.setClient(client == null ? new DefaultWebViewClient() : client);
        return engine;
    }

    /**
     * Tells every open page that the user signed in or out; signing out drops the session cookies.
     */
    public static void notifyUserStatusChanged(Context context, boolean isLogin) {
        if (!isLogin) {
            XSLCookieManager.clearCookie(context);
        }
        for (XSLWebViewEngine engine : new ArrayList<>(liveEngines)) {
            if (isLogin) {
                XSLCookieManager.syncCookie(context, engine.webView.getUrl());
            }
            engine.dispatchEvent("xsluserstatuschange", String.valueOf(isLogin));
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private XSLWebViewEngine(Activity activity) {
        this.activity = activity;
        this.xslWebView = new XSLWebView(activity);
        this.webView = xslWebView.getWebView();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + " XSLWebView/" + PackageUtil.getAppVersion(activity));
        webView.addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
        xslWebView.setUrlOverrideHandler(this::overrideUrl);
        liveEngines.add(this);
    }

    private void setClient(DefaultWebViewClient client) {
        client.setXslWebView(xslWebView);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new XSLWebChromeClient(client));
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public XSLWebView getXSLWebView() {
        return xslWebView;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        XSLCookieManager.syncCookie(activity, url);
        Map<String, String> headers = new HashMap<>();
        String token = UserCenterUtil.getUserToken(activity);
        String securityId = UserCenterUtil.getSecurityId(activity);
        if (!TextUtils.isEmpty(token)) {
            headers.put("X-User-Token", token);
        }
        if (!TextUtils.isEmpty(securityId)) {
            headers.put("X-Security-Id", securityId);
        }
        headers.put("appVersion", PackageUtil.getAppVersion(activity));
        webView.loadUrl(url, headers);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void destroy() {
        liveEngines.remove(this);
        for (XSLWebViewPlugin plugin : plugins.values()) {
            plugin.destroy();
        }
        plugins.clear();
        webView.removeJavascriptInterface(BRIDGE_NAME);
        webView.destroy();
    }

    @Override
    public void enablePlugins(List<XSLWebViewPlugin> pluginList) {
        for (XSLWebViewPlugin plugin : pluginList) {
            plugins.put(plugin.getPluginName(), plugin);
        }
    }

    @Override
    public void appendFeatureList(String featureList) {
        if (TextUtils.isEmpty(featureList)) {
            return;
        }
        for (String feature : featureList.split("\\|")) {
            if (!feature.trim().isEmpty()) {
                features.add(feature.trim());
            }
        }
    }

    @Override
    public void callJsMethod(String function, String params) {
        if (TextUtils.isEmpty(function)) {
            return;
        }
        evaluate("try{" + function + "(" + JSONObject.quote(params == null ? "" : params) + ")}catch(e){}");
    }

    @Override
    public void invokeJsCallback(String callbackId, boolean success, String data) {
        evaluate("window.XSLWebViewBridgeCallback&&window.XSLWebViewBridgeCallback("
                + JSONObject.quote(callbackId == null ? "" : callbackId) + "," + success + ","
                + JSONObject.quote(data == null ? "" : data) + ")");
    }

    @Override
    public void notifyVisibilityChanged(boolean visible) {
        dispatchEvent("xslvisibilitychange", String.valueOf(visible));
    }

    /**
     * The screen's client sees each page event first; what it leaves goes the container's default
     * way (page loads, url override plugins, title and progress in the title bar).
     */
    @Override
    public void initWebViewClient(XSLWebViewCustomClient customClient) {
        setClient(new DefaultWebViewClient() {
            @Override
            public boolean onOverrideUrlLoading(WebView view, String url) {
                return customClient.onOverrideUrlLoading(view, url) || super.onOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                customClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                customClient.onPageFinished(view, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                customClient.onPageError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                customClient.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                customClient.onTitleReceived(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                return customClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
    }

    /**
     * Offers a URL of a non-web scheme to the url override plugins.
     */
    private boolean overrideUrl(String url) {
        boolean handled = false;
        for (XSLWebViewPlugin plugin : plugins.values()) {
            if (plugin instanceof UrlOverridePlugin) {
                ((UrlOverridePlugin) plugin).overrideUrl(url);
                handled = true;
            }
        }
        return handled;
    }

    private void dispatchEvent(String name, String detail) {
        evaluate("window.dispatchEvent(new CustomEvent(" + JSONObject.quote(name) + ",{detail:" + detail + "}))");
    }

    private void evaluate(String script) {
        activity.runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    /**
     * Runs a page's call of a plugin function on the UI thread.
     */
    void exec(String pluginName, String callbackId, String function, String params) {
        XSLWebViewPlugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            invokeJsCallback(callbackId, false, "{\"error\":\"plugin not exists\"}");
            return;
        }
        plugin.exec(callbackId, function, params == null ? "{}" : params);
    }

    private class JsBridge {

        @JavascriptInterface
        public void exec(String pluginName, String callbackId, String function, String params) {
            activity.runOnUiThread(() -> XSLWebViewEngine.this.exec(pluginName, callbackId, function, params));
        }

        @JavascriptInterface
        public String getFeatureList() {
            return TextUtils.join("|", features);
        }

        @JavascriptInterface
        public void trackEvent(String eventId, String params) {
            Map<String, Object> values = new HashMap<>();
            if (!TextUtils.isEmpty(params)) {
                try {
                    JSONObject object = new JSONObject(params);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        values.put(key, object.get(key));
                    }
                } catch (JSONException e) {
                    values.put("params", params);
                }
            }
            XSLWebViewTracker.track(eventId, values);
        }
    }
}
