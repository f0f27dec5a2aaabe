/*
 * Shows the user's data report as a web page. onCreate sets the layout, binds the views and calls
 * initTitleBar, which sets up the top bar and then calls initWebView. initWebView builds a WebView
 * in code, puts it in the bound container, sets the session cookie and loads the report URL with
 * client and session headers. A loading dialog opens once the load starts and closes when the page
 * reports it has finished.
 */
package com.drarorel.dossier.medicalrecord.usercenter.datareport;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.discussioncircle.helper.CookieHelper;
import com.obleren.base.utils.DeviceUuidFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据报告
 *
 */
public class DataReportActivity extends BaseActivity
{
    /**
     * Bound by ButterKnife.bind, then looked up again by the same id in initTitleBar.
     */
    @BindView(R.id.topbar)
    TopBarView topBarView;
    @BindView(R.id.web_view_container)
    LinearLayout webViewContainer;
    /**
     * Created in initWebView and added to webViewContainer rather than declared in the layout.
     */
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_form_web_view);
        // Must run after setContentView so the ids resolve; initWebView depends on
        // webViewContainer being assigned here.
        ButterKnife.bind(this);
        initTitleBar();
    }

    //初始化标题栏
    private void initTitleBar()
    {
        // Fetches the same view ButterKnife already bound to this field, so the value does not
        // change.
        topBarView = findViewById(R.id.topbar);
        topBarView.setTitle(getString(R.string.mydata));
        topBarView.setRightVisible(false);
        topBarView.setRightImageViewVisible(false);
        // Only the left (back) button acts; the right side is hidden just above and its handler is
        // empty.
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener()
        {
            @Override
            public void rightClick()
            {
            }

            @Override
            public void leftClick()
            {
                DataReportActivity.this.finish();
            }
        });
        // The web view is built only after the title bar, from inside this method.
        initWebView();
    }

    private void initWebView()
    {
        webView = new WebView(this);
        // JavaScript is on, and wide viewport plus overview mode make the page fit the screen
        // width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // MATCH_PARENT in both directions, so the web view fills the container.
        webViewContainer.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // These headers go with this one load request, identifying the client type, its version
        // name and the user's session token.
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("clientType", "android");
        extraHeaders.put("clientVer", XSLApplicationLike.appVersionInfo().versionName);
        extraHeaders.put("sessionKey", UserSystemUtil.getUserToken());
        // The cookie is set before loadUrl so that the request and the page carry the user token
        // and device id.
        CookieHelper.setCookieByMedclipsPlus(XSLApplicationLike.getInstance(), UserSystemUtil.getUserToken(), DeviceUuidFactory.getDeviceUuid(XSLApplicationLike.getInstance()));
        String url = AppUrls.MEDICAL_RECORD_DATA_REPORT;
        webView.loadUrl(url, extraHeaders);
        // Passes the same URL and headers to the analytics library's web view hook.
        JSHookAop.loadUrl(webView, url, extraHeaders);
        ProgressDialogWrapper.showLoading(this, getString(R.string.data_loading));
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Closes the dialog opened in initWebView once the page has loaded.
                ProgressDialogWrapper.dismissLoading();
            }
        });
    }
}
