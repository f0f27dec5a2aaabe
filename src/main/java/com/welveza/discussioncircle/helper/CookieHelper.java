package com.welveza.discussioncircle.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.drarorel.dossier.util.MedclipsPropertyUtil;

/**
 * The session cookies (sessionKey: the user token, deviceId) of the circle's web pages:
 * the circle, the data report and record pages, and the operation pages.
 */
public class CookieHelper {

    public static void setCookieByMedclipsPlus(Context context, String token, String deviceId) {
        MedclipsPropertyUtil property = MedclipsPropertyUtil.getInstance();
        setCookies(token, deviceId, property.getMedCircleUrl(), property.getReportData(), property.getMedChartUrl());
    }

    public static void setCookieByMedClipsPlusOperation(Context context, String token, String deviceId) {
        MedclipsPropertyUtil property = MedclipsPropertyUtil.getInstance();
        setCookies(token, deviceId, property.getOperationUrl(), property.getWwwUrl());
    }

    private static void setCookies(String token, String deviceId, String... urls) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String url : urls) {
            String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
            if (TextUtils.isEmpty(host)) {
                continue;
            }
            cookieManager.setCookie(url, "sessionKey=" + (token == null ? "" : token) + "; domain=" + host + "; path=/");
            cookieManager.setCookie(url, "deviceId=" + (deviceId == null ? "" : deviceId) + "; domain=" + host + "; path=/");
        }
        cookieManager.flush();
    }
}
