package com.welveza.xslwebview;

import android.app.Activity;

/**
 * A native function group the web page calls through the container's JS bridge, by plugin name
 * and function name; the answer goes back with engine.invokeJsCallback(callbackId, ...).
 */
public abstract class XSLWebViewPlugin {

    protected XSLWebViewInterface engine;
    protected Activity activity;

    public XSLWebViewPlugin(XSLWebViewInterface engine) {
        this.engine = engine;
        this.activity = engine.getActivity();
    }

    public abstract void exec(String callbackId, String function, String params);

    /**
     * The name the page calls this plugin by.
     */
    public abstract String getPluginName();

    /**
     * Called when the container is destroyed.
     */
    public void destroy() {
    }

    protected void reportFunctionNotExists(String callbackId) {
        engine.invokeJsCallback(callbackId, false, "{\"error\":\"function not exists\"}");
    }

    protected void reportParamsError(String callbackId) {
        engine.invokeJsCallback(callbackId, false, "{\"error\":\"params error\"}");
    }
}
