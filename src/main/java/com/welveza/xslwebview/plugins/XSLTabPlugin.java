package com.welveza.xslwebview.plugins;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets a page in a main tab show or hide the tab bar (toggleTabBar {show}) and the red dot of its
 * tab (toggleTabRedDot {hasRedDot}).
 */
public abstract class XSLTabPlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLTabPlugin";

    public XSLTabPlugin(XSLWebViewInterface engine) {
        super(engine);
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        try {
            JSONObject object = new JSONObject(params);
            switch (function) {
                case "toggleTabBar":
                    toggleTabBar(object.getBoolean("show"));
                    break;
                case "toggleTabRedDot":
                    toggleTabRedDot(object.getBoolean("hasRedDot"));
                    break;
                default:
                    reportFunctionNotExists(callbackId);
                    return;
            }
            engine.invokeJsCallback(callbackId, true, "{}");
        } catch (JSONException e) {
            reportParamsError(callbackId);
        }
    }

    @Override
    public String getPluginName() {
        return NAME;
    }

    public abstract void toggleTabBar(boolean show);

    public abstract void toggleTabRedDot(boolean hasRedDot);
}
