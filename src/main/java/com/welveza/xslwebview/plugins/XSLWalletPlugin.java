/*
 * Abstract bridge plugin that handles the single "pushXslcoinDetailPage" call by running an
 * abstract method that a subclass supplies; any other name is reported as missing.
 */
package com.welveza.xslwebview.plugins;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XSLWalletPlugin extends XSLWebViewPlugin {

    public static final String FUNCTION_PUSH_XSLCOINDETAIL_PAGE = "pushXslcoinDetailPage";

    private static final String NAME = "XSLWalletPlugin";

    public XSLWalletPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        try {
            // Only checks that params parse as a JSON object; the parsed value is never used.
            new JSONObject(params);
        } catch (JSONException e) {
            reportParamsError(callbackId);
            e.printStackTrace();
        }

        switch (function) {
            case FUNCTION_PUSH_XSLCOINDETAIL_PAGE:
                // The subclass handles navigation, and no JS callback is sent here.
                pushXslcoinDetailPage();
                break;
            default:
                // Any other name is reported through the base class.
                reportFunctionNotExists(callbackId);
        }
    }

    @Deprecated
    @Override
    public String getPluginName() {
        return NAME;
    }

    public abstract void pushXslcoinDetailPage();
}
