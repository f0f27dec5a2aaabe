package com.welveza.xslwebview.cookie;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.obleren.base.utils.UserCenterUtil;

/**
 * The session cookies of the web pages: the signed-in user's token and ids, set for the host of
 * each page before it loads, and cleared at sign-out.
 */
public class XSLCookieManager {

    public static void syncCookie(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return;
        }
        String token = UserCenterUtil.getUserToken(context);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "X-User-Token=" + token + "; domain=" + host + "; path=/");
        cookieManager.setCookie(url, "X-User-Id=" + UserCenterUtil.getUserId(context) + "; domain=" + host + "; path=/");
        cookieManager.setCookie(url, "X-Security-Id=" + UserCenterUtil.getSecurityId(context) + "; domain=" + host + "; path=/");
        cookieManager.flush();
    }

    public static void clearCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
