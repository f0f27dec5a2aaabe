package com.welveza.xslwebview.plugins;

import com.obleren.xDesign.scheme.XSLScheme;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens app pages from the web page: push {url} goes through the app's scheme router, pop closes
 * the screen.
 */
public class XSLRouterPlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLRouterPlugin";

    public XSLRouterPlugin(XSLWebViewInterface engine) {
        super(engine);
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        switch (function) {
            case "push":
                try {
                    XSLScheme.go(activity, new JSONObject(params).getString("url"));
                    engine.invokeJsCallback(callbackId, true, "{}");
                } catch (JSONException e) {
                    reportParamsError(callbackId);
                }
                break;
            case "pop":
                engine.invokeJsCallback(callbackId, true, "{}");
                activity.finish();
                break;
            default:
                reportFunctionNotExists(callbackId);
                break;
        }
    }

    @Override
    public String getPluginName() {
        return NAME;
    }
}
