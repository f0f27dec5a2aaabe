package com.welveza.xslwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.welveza.xslwebview.plugins.XSLNavigationPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The credit market's web pages. Pages the market opens stack as further screens of this kind;
 * back walks the page history first.
 */
public class CreditMarketWebViewActivity extends FragmentActivity {

    private static final String EXTRA_URL = "url";

    private XSLWebViewInterface xslWebViewEngine;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CreditMarketWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xslWebViewEngine = XSLWebViewEngine.create(this);
        setContentView(xslWebViewEngine.getXSLWebView());
        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        plugins.add(new XSLNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {
                finish();
            }

            @Override
            public void openNewWebView(String callbackId, String params) {
                try {
                    start(CreditMarketWebViewActivity.this, new org.json.JSONObject(params).getString("url"));
                } catch (org.json.JSONException e) {
                    reportParamsError(callbackId);
                }
            }
        });
        xslWebViewEngine.enablePlugins(plugins);
        xslWebViewEngine.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (xslWebViewEngine.canGoBack()) {
            xslWebViewEngine.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        xslWebViewEngine.destroy();
        super.onDestroy();
    }
}
