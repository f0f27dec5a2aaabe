package com.welveza.utils.flutterPlugin;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.cloudplugin.XSLUserInfoPluginInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers the Flutter pages' user channel: the headers of the signed-in user, the same ones the
 * app's own requests carry.
 */
public class XSLUserInfoPlugin implements XSLUserInfoPluginInterface {

    @Override
    public Map<String, String> getUserHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-User-Token", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()));
        headers.put("X-Security-Id", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));
        headers.put("X-User-Agent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
        headers.put("X-Trace-Id", UserCenterUtil.getTraceId());
        return headers;
    }
}
