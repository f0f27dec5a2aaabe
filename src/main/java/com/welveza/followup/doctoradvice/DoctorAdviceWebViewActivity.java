/*
 * Shows a web page in an embedded web view engine and lets that page pick files from the device.
 * start puts the URL into the intent. initView installs a chrome client whose two file-chooser
 * hooks store the page's callback and open a system content picker, and onActivityResult hands the
 * picked URIs back to whichever callback was stored. Back presses either walk the page history or
 * close the screen, depending on backType, and onDestroy tears the engine down.
 */
package com.welveza.followup.doctoradvice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.clients.XSLWebChromeClient;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class DoctorAdviceWebViewActivity extends FragmentActivity {

    public static final String DOCTOR_ADVICE_SOURCE = "source_pager";
    public static final String SOURCE_PAGER_CHAT_ACTIVITY = "FollowupChat";
    /**
     * Request code that ties the picker's result back to onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private XSLWebViewInterface xslWebViewEngine;
    private String url = "https://qa-websdk.example";
    private String backType = "close";
    /**
     * Pending single-file callback from openFileChooser, cleared once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser, cleared once answered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, DoctorAdviceWebViewActivity.class);
        // The caller's simple class name is stored under "source_page".
        intent.putExtra("source_page", context.getClass().getSimpleName());
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        xslWebViewEngine = XSLWebViewEngine.create(this);
        xslWebViewEngine.getWebView().setWebChromeClient(new XSLWebChromeClient(new DefaultWebViewClient()) {
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        plugins.add(new XSLNavigationPlugin(xslWebViewEngine) {
            @Override
            public void setLeftButton(String action, String content) {
                super.setLeftButton(action, content);
            }

            @Override
            public void setRightButtons(String content) {
                super.setRightButtons(content);
            }

            @Override
            public void closeCurrentWebView() {

            }

            @Override
            public void openNewWebView(String action, String content) {

            }
        });
        // The engine's view becomes the content before plugins are enabled and the URL is loaded.
        setContentView(xslWebViewEngine.getXSLWebView());
        xslWebViewEngine.enablePlugins(plugins);
        // Replaces the default URL with the intent extra, which is null when the extra is absent.
        url = getIntent().getStringExtra("url");
        xslWebViewEngine.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // "back" steps through page history and closes at its start, "close" closes at once, and
        // any other value ignores the press.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Nothing is waiting for a file, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // A cancelled pick or a missing intent yields null for the single-file callback.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The multi-file callback takes priority when both are set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null on cancel, so the page's callback still gets an answer.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Clip data carries a multiple selection; for three picked files it yields an
                // array of three URIs.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When the intent also has a data URI, it replaces any clip results with a
                // one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view engine created in initView.
        xslWebViewEngine.destroy();
    }

    private void openImageChooserActivity() {
        // Any MIME type, openable content only, several files allowed, shown through a system
        // chooser.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i,
                "file Chooser"), FILE_CHOOSER_RESULT_CODE);
    }
}
