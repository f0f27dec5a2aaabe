/*
 * Shows the page named by the url extra in a JavaScript-enabled WebView, and the top bar shows the
 * page title. When started with type PRIVACY_TYPE the bottom agree/disagree bar is hidden.
 * Otherwise agreeing stores the last-modified value as the if-modified-since value, clears the
 * show-privacy flag and starts ExtraWorkInitHelper, while disagreeing just closes the page. Links
 * load inside the same WebView, and back steps through its history before closing.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import javax.annotation.Nullable;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends FragmentActivity {
    /**
     * Overwritten in onCreate by the url extra, which is null if the extra was not supplied.
     */
    private String url = "https://qa-websdk.example";
    private WebView webView;
    private TopBarView topbar;
    private TextView disagreeBtn;
    private TextView agreeBtn;
    /**
     * Type value for view-only use: the agree/disagree bar is hidden.
     */
    public static final String PRIVACY_TYPE = "aboutUs";
    private CardView cvBottom;
    private String type;

    /**
     * Both starters add FLAG_ACTIVITY_NEW_TASK, so they also work from a non-activity context such
     * as the application context MainLoadingActivity uses.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);

        context.startActivity(intent);
    }

    /**
     * MainLoadingActivity uses this variant with PRIVACY_TYPE to show the user agreement or policy
     * without consent buttons.
     */
    public static void start(Context context, String url, String type) {
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacypolicy);
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        initView();
        initWebView();
        // The same URL is also passed to JSHookAop.loadUrl right after the WebView load.
        webView.loadUrl(url);
        JSHookAop.loadUrl(webView, url);
    }

    private void initView() {
        cvBottom = findViewById(R.id.cv_bottom);
        disagreeBtn = findViewById(R.id.tv_privacy_disagree);
        agreeBtn = findViewById(R.id.tv_privacy_agree);
        webView = findViewById(R.id.webview);
        topbar = findViewById(R.id.topbar);

        // The bar is hidden only when type equals PRIVACY_TYPE; a missing type, as from the
        // two-argument start, leaves it visible.
        cvBottom.setVisibility(!TextUtils.isEmpty(type) && type.equals(PRIVACY_TYPE) ? View.GONE : View.VISIBLE);
        topbar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                onBackPressed();
            }

            @Override
            public void rightClick() {

            }
        });

        disagreeBtn.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        agreeBtn.setOnClickListener(v -> {
            // This handler does not finish the page itself; what follows is left to
            // ExtraWorkInitHelper.checkInit.
            MySharedPreferences.setIfModifiedSince(MySharedPreferences.getLastModified());
            //第一次进来时已经处理了隐私政策，这里就不做了
            MySharedPreferences.setShowPrivacy(false);
            ExtraWorkInitHelper extraWorkInitHelper = new ExtraWorkInitHelper(PrivacyPolicyActivity.this);
            extraWorkInitHelper.checkInit();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history, so the page closes only from the first loaded
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    private void initWebView() {
        webView.setFocusableInTouchMode(true);
        webView.setFocusable(true);
        // A scale of 0 keeps the WebView's default initial scaling, and the wide viewport setting
        // lets the page's viewport tag set the layout width.
        webView.setInitialScale(0);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 打开JavaScript支持
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page title received replaces the top-bar title.
                topbar.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback,
                        fileChooserParams);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                // Every navigation is loaded in this same WebView and reported as handled by
                // returning true, so links stay inside this page.
                String url = request.getUrl().toString();
                view.loadUrl(url);
                JSHookAop.loadUrl(view, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
}
