package com.obleren.kit.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Collections;
import java.util.List;

/**
 * Gives React Native pages the native web view component "RNCWebView": it shows the page of its
 * source ({uri} or {html}) inside the React Native screen.
 */
public class RNCWebViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new RNCWebViewManager());
    }

    static class RNCWebViewManager extends SimpleViewManager<WebView> {

        @Override
        public String getName() {
            return "RNCWebView";
        }

        @Override
        protected WebView createViewInstance(ThemedReactContext reactContext) {
            WebView webView = new WebView(reactContext);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setDomStorageEnabled(true);
            return webView;
        }

        @ReactProp(name = "javaScriptEnabled")
        public void setJavaScriptEnabled(WebView view, boolean enabled) {
            view.getSettings().setJavaScriptEnabled(enabled);
        }

        @ReactProp(name = "source")
        public void setSource(WebView view, ReadableMap source) {
            if (source == null) {
                return;
            }
            if (source.hasKey("html")) {
                String baseUrl = source.hasKey("baseUrl") ? source.getString("baseUrl") : null;
                view.loadDataWithBaseURL(baseUrl, source.getString("html"), "text/html", "UTF-8", null);
            } else if (source.hasKey("uri")) {
                String uri = source.getString("uri");
                if (uri != null && !uri.equals(view.getUrl())) {
                    view.loadUrl(uri);
                }
            }
        }
    }
}
