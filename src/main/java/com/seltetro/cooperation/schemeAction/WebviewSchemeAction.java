/*
 * Handles webview-host URIs: /open shows a url in an in-app web view chosen by the browser
 * parameter, and /openBrowser hands the url to whatever app accepts a VIEW intent for it.
 */
package com.seltetro.cooperation.schemeAction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.xslwebview.CreditMarketWebViewActivity;
import com.obleren.xDesign.scheme.SchemeAction;

public class WebviewSchemeAction implements SchemeAction {

    public static final String URI_HOST_NAME = "webview";
    private static final String URI_PATH_OPEN = "/open";
    private static final String URI_PATH_OPEN_BROWSER = "/openBrowser";
    private static final String PATH_OPEN_CREDIT_MARKET = "creditMarket";

    @Override
    public void doAction(Context context, Uri uri) {
        String path = uri.getPath();

        if (URI_PATH_OPEN.equals(path)) {
            String browser = uri.getQueryParameter("browser");
            // When browser is absent, MedclipsWebViewActivity opens. Only the exact value
            // creditMarket opens the credit market web view, and any other value opens nothing.
            if (TextUtils.isEmpty(browser)){
                MedclipsWebViewActivity.start(context, uri.getQueryParameter("url"));
            }else if (browser.equals(PATH_OPEN_CREDIT_MARKET)){
                CreditMarketWebViewActivity.start(context, uri.getQueryParameter("url"));
            }
        } else if (URI_PATH_OPEN_BROWSER.equals(path)) {
            try {
                // Uri.parse throws on a missing url, and startActivity throws when no activity
                // matches. The catch prints the stack trace and the call returns without
                // navigating.
                Uri content_url = Uri.parse(uri.getQueryParameter("url"));
                Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getHostName() {
        return URI_HOST_NAME;
    }
}
