package com.drarorel.dossier.followup;

import android.content.Context;

import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.webview.XSLWebViewActivity;

/**
 * The credits mall: the credits server's auto-login page, opened with the user's session key.
 */
public class XSLCreditActivity extends XSLWebViewActivity {

    public static void go(Context context) {
        go(context, XSLCreditActivity.class, AppUrls.XSL_CREDITS_URL);
    }

    protected static void go(Context context, Class<? extends XSLCreditActivity> activity, String url) {
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        builder.setURL(url)
                .shouldAddSessionKey(true)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(true)
                .shouldShowProgressBar(true);
        XSLWebViewActivity.go(context, activity, builder.build());
    }
}
