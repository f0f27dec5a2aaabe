package com.welveza.xslwebview.plugins;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the page's links of non-web schemes (e.g. "xsl://goLoginPage"), whether the page follows
 * them or calls overrideUrl({url}).
 */
public abstract class UrlOverridePlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLUrlOverridePlugin";
    private static final String FUNCTION_OVERRIDE_URL = "overrideUrl";

    public UrlOverridePlugin(XSLWebViewInterface engine) {
        super(engine);
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        if (!FUNCTION_OVERRIDE_URL.equals(function)) {
            reportFunctionNotExists(callbackId);
            return;
        }
        try {
            overrideUrl(new JSONObject(params).getString("url"));
            engine.invokeJsCallback(callbackId, true, "{}");
        } catch (JSONException e) {
            reportParamsError(callbackId);
        }
    }

    @Override
    public String getPluginName() {
        return NAME;
    }

    public abstract void overrideUrl(String url);
}
