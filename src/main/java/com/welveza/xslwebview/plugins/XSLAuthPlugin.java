package com.welveza.xslwebview.plugins;

import android.text.TextUtils;

import com.obleren.base.utils.UserCenterUtil;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the page who is signed in: getAuthInfo answers {isLogin, userId, token, securityId}.
 */
public class XSLAuthPlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLAuthPlugin";

    public XSLAuthPlugin(XSLWebViewInterface engine) {
        super(engine);
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        if (!"getAuthInfo".equals(function)) {
            reportFunctionNotExists(callbackId);
            return;
        }
        String token = UserCenterUtil.getUserToken(activity);
        JSONObject result = new JSONObject();
        try {
            result.put("isLogin", !TextUtils.isEmpty(token));
            if (!TextUtils.isEmpty(token)) {
                result.put("userId", UserCenterUtil.getUserId(activity));
                result.put("token", token);
                result.put("securityId", UserCenterUtil.getSecurityId(activity));
            }
        } catch (JSONException e) {
            reportParamsError(callbackId);
            return;
        }
        engine.invokeJsCallback(callbackId, true, result.toString());
    }

    @Override
    public String getPluginName() {
        return NAME;
    }
}
