/*
 * Shows a web page in the XSL engine with native file picking, URL-scheme handling, page-driven
 * navigation controls and an optional result for the caller. onCreate installs a chrome client
 * that stores the page's file callback and opens a system chooser; onActivityResult later hands
 * the picked URIs to that callback and clears it. The navigation plugin lets the page close this
 * screen, open another instance, and set the back button's icon and JS callback, which also sets
 * the backType that onBackPressed consults. When started with a position, finish returns the
 * launch extras with viewCount incremented.
 */
package com.seltetro.views.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.clients.XSLWebChromeClient;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.obleren.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class CommonWebViewActivity extends FragmentActivity {

    private XSLWebViewInterface xslWebViewEngine;
    /**
     * Overwritten in onCreate by the "url" extra, even when that extra is absent.
     */
    private String url = "https://qa-websdk.example";
    /**
     * Shared by the chooser launch and the check in onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending callback for the older file-chooser path; nulled after it is answered so it is never
     * answered twice.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback for the multi-URI chooser path; nulled after delivery in
     * onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * @param groupId 群id
     * @param requestCode 父 activity 用来标识是哪个 activity 的请求
     */
    public static void start(Context context, String url, String action,String groupId,int viewCount,int position, int requestCode) {
        // context is cast to Activity, so callers must pass an Activity. Supplying a position
        // makes finish attach a result for requestCode.
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("groupId", groupId);
        intent.putExtra("action", action);
        intent.putExtra("viewCount", viewCount);
        intent.putExtra("position", position);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xslWebViewEngine = XSLWebViewEngine.create(this);
        // Both chooser hooks only store the page's callback and open the same system chooser; the
        // answer arrives later through onActivityResult.
        xslWebViewEngine.getWebView().setWebChromeClient(new XSLWebChromeClient(new DefaultWebViewClient()) {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                uploadMessage = uploadFile;
                openImageChooserActivity();
            }

            //Android 5.0+
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells the WebView that filePathCallback will be called later.
                return true;
            }
        });
        setContentView(xslWebViewEngine.getXSLWebView());
        url = getIntent().getStringExtra("url");
        List<XSLWebViewPlugin> pluginList = new ArrayList<>();
        // Only a URL whose host is "goLoginPage" (any case) is acted on; other URLs are ignored
        // here.
        UrlOverridePlugin urlOverridePlugin = new UrlOverridePlugin(xslWebViewEngine) {
            @Override
            public void overrideUrl(String url) {
                Uri uri = Uri.parse(url);
                String action = uri.getHost();
                if ("goLoginPage".equalsIgnoreCase(action)) {
                    UserSystem.goToLoginActivity(CommonWebViewActivity.this);
                }
            }
        };
        MedclipsNavigationPlugin medclipsNavigationPlugin = new MedclipsNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {
                CommonWebViewActivity.this.finish();
            }

            @Override
            public void openNewWebView(String url, String parameters) {
                String webUrl;
                try {
                    // The new page's address comes from the "url" key of parameters, not from the
                    // url argument. Bad JSON, a non-object or a missing "url" key all throw
                    // RuntimeException subclasses, and the request is dropped.
                    JsonObject jsonObject = new JsonParser().parse(parameters).getAsJsonObject();
                    webUrl = jsonObject.get("url").getAsString();
                } catch (RuntimeException e) {
                    return;
                }
                CommonWebViewActivity.start(CommonWebViewActivity.this, webUrl);
            }


            @Override
            public void setLeftButton(String selector, String parameters) {

                // parameters carries "click", the JS function to call, and optional "imageTag".
                // Example: {"click":"onBack","imageTag":"back"} shows the back icon and sets
                // backType to "back".
                final JSONObject parameter = JSONObject.parseObject(parameters);
                String clickCallback = parameter.getString("click");

                LinearLayout back = coreWebView.findViewById(R.id.back_title_back);
                // Tapping the title-bar back area calls the page's JS function with an empty
                // argument instead of closing the screen.
                back.setOnClickListener(v -> {
                    JSONObject result = new JSONObject();
                    result.put("click", clickCallback);
                    engine.callJsMethod(clickCallback, "");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });

                ImageView backView = coreWebView.findViewById(R.id.back_title_left_img);
                String imageTag = parameter.getString("imageTag");
                // Any other imageTag leaves both the icon and backType unchanged.
                if ("close".equals(imageTag)) {
                    backType = "close";
                    backView.setImageResource(R.drawable.common_cancel);
                } else if ("back".equals(imageTag)) {
                    backType = "back";
                    backView.setImageResource(R.drawable.common_back_icon);
                }
            }
        };
        pluginList.add(medclipsNavigationPlugin);
        pluginList.add(urlOverridePlugin);
        xslWebViewEngine.enablePlugins(pluginList);
        xslWebViewEngine.loadUrl(url);
    }

    /**
     * Starts as "close", so hardware back finishes the activity until the page sets "back".
     */
    private String backType = "close";

    @Override
    public void onBackPressed() {
        // In "back" mode web history is walked first, and the activity finishes only when no
        // history is left.
        if (backType.equals("back")) {
            if (xslWebViewEngine.canGoBack()) {
                xslWebViewEngine.goBack();
            } else {
                finish();
            }
        } else if (backType.equals("close")) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chooser result with no pending callback is ignored.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL)
                return;
            // A cancelled pick or missing data gives null to the older callback.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // When both are set, the multi-URI callback wins and the older one is left untouched.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }

        }
    }

    /**
     * Builds the URI array from the chooser result: one URI per clip item for a multi-selection,
     * but a non-null data string replaces that array with a single URI. Example: three files
     * picked with no data string give three URIs; cancel gives null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {

                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Always answered, even with null, then cleared so the next chooser request starts fresh.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        xslWebViewEngine.destroy();
    }

    /**
     * Allows any MIME type, openable content only, and multiple selection.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        //多选
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "file Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void finish() {
        // Only launches through the result-returning start carry a position other than -1.
        // Example: viewCount 5 comes back as 6, while a missing viewCount stays -1.
        if (getIntent().getIntExtra("position",-1)!=-1){
            int viewCount = getIntent().getIntExtra("viewCount",-1);
            if (viewCount!=-1){
              viewCount += 1;
            }
            Intent data = new Intent();
            data.putExtra("viewCount", viewCount);
            data.putExtra("position", getIntent().getIntExtra("position",-1));
            data.putExtra("action", getIntent().getStringExtra("action"));
            data.putExtra("groupId", getIntent().getStringExtra("groupId"));
            setResult(RESULT_OK, data);
        }

        // setResult runs before super.finish so the result is attached when the activity closes.
        super.finish();
    }
}
