/*
 * Shows a follow-up form resource in an embedded web view and, when the send button is tapped,
 * hands an edit link for that form to the chat screen for one patient. start packs the resource,
 * patient, source page and message type into the intent. onCreate reads the resource and message
 * type, initView builds the web engine and loads the resource link, and initListener wires the
 * send button. File-picker requests from the page store their callback in one of two fields and
 * open a system picker. onActivityResult delivers the picked URIs to whichever callback is pending
 * and then clears it.
 */
package com.welveza.followup.form;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.model.FollowupResource;
import com.welveza.followup.utils.MedChartDataAnalyzerHelper;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.clients.XSLWebChromeClient;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;

import java.util.ArrayList;
import java.util.List;

public class FormSendWebViewActivity extends FragmentActivity {


    private LinearLayout webContainer;
    private TextView sendView;
    /**
     * Created in initView and released in onDestroy, so it lives exactly as long as this activity.
     */
    private XSLWebViewInterface xslWebViewEngine;
    /**
     * Overwritten in initView with the resource link, without the isFetchFormData flag, and read
     * again by the send button to build the edit link.
     */
    private String url = "https://qa-websdk.example";
    public static final String RESOURCE = "RESOURCE";
    private FollowupResource followupResource;
    public static final String DOCTOR_ADVICE_SOURCE = "source_pager";
    public static final String SOURCE_PAGER_CHAT_ACTIVITY = "FollowupChat";
    /**
     * Read only by onBackPressed, which handles just the values "back" and "close"; any other
     * value makes the back key do nothing.
     */
    private String backType = "close"; //back,close
    private String msgType;

    /**
     * The resource and message type are read in onCreate, but the patient is read only when send
     * is tapped, so it must be present by then.
     */
    public static void start(final Activity source, final FollowupResource followupResource, final String sourcePage, FollowupPatient patient, String msgType) {
        Intent intent = new Intent(source, FormSendWebViewActivity.class);
        intent.putExtra(RESOURCE, followupResource);
        intent.putExtra(DOCTOR_ADVICE_SOURCE, sourcePage);
        intent.putExtra("source_page", source.getClass().getSimpleName());
        intent.putExtra("patient", patient);
        intent.putExtra("msgType", msgType);
        source.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fu_form_send_webview);
        // Must be read before initView, which calls getLink on it without a null check.
        followupResource = getIntent().getParcelableExtra(RESOURCE);
        msgType = getIntent().getStringExtra("msgType");
        initView();
        initListener();
    }

    private void initView() {
        webContainer = findViewById(R.id.web_view_container);
        sendView = findViewById(R.id.send_followup_resource);
        xslWebViewEngine = XSLWebViewEngine.create(this);
        // Covers both WebView file-chooser entry points: the single-Uri openFileChooser form and
        // the Uri-array onShowFileChooser form. Each stores its callback and opens the same
        // picker.
        xslWebViewEngine.getWebView().setWebChromeClient(new XSLWebChromeClient(new DefaultWebViewClient()){
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells the WebView that filePathCallback will be invoked later,
                // from onActivityResultAboveL.
                return true;
            }
        });
        List<XSLWebViewPlugin> plugins = new ArrayList<>();
        plugins.add(new XSLNavigationPlugin(xslWebViewEngine) {
            @Override
            public void closeCurrentWebView() {

            }

            @Override
            public void openNewWebView(String url, String uuid) {

            }

            @Override
            public void setLeftButton(String backStyle, String title) {
                // The base handling runs first; after that, the back view found in coreWebView
                // gets a listener that closes this activity.
                super.setLeftButton(backStyle, title);
                LinearLayout backView = coreWebView.findViewById(com.welveza.xslwebview.R.id.back_title_back);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        });
        xslWebViewEngine.enablePlugins(plugins);
        // The raw link is kept in url without the flag added below, so the edit link built on send
        // starts from the plain resource link.
        url = followupResource.getLink();
        xslWebViewEngine.loadUrl(url.contains("?") ? url + "&isFetchFormData=false" : url + "?isFetchFormData=false");
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(xslWebViewEngine.getXSLWebView(), layoutParams);
    }

    private void initListener() {
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedChartDataAnalyzerHelper.trackSendEducation(String.valueOf(followupResource.getId()), followupResource.getResourceName());
                // Read at click time; getId is called on it below with no null check.
                FollowupPatient patient = getIntent().getParcelableExtra("patient");
                // "view" in the final path segment becomes "edit", and any existing query is kept
                // after a single "?", so the next line then always appends "&". For example,
                // ".../form/view" becomes ".../form/edit?&editorId=42" for patient 42.
                int queryStart = url.indexOf('?');
                String path = queryStart < 0 ? url : url.substring(0, queryStart);
                String query = queryStart < 0 ? "" : url.substring(queryStart + 1);
                int lastSlash = path.lastIndexOf('/');
                String replacedUrl = path.substring(0, lastSlash + 1)
                        + path.substring(lastSlash + 1).replace("view", "edit") + "?" + query;
                replacedUrl = replacedUrl.contains("?") ? replacedUrl + "&" : replacedUrl + "?";
                replacedUrl += "editorId=" + patient.getId();
                // The edit link replaces the link on the shared resource object before it is
                // handed on. FLAG_ACTIVITY_CLEAR_TOP brings an existing chat activity in the task
                // forward and closes the activities above it.
                followupResource.setLink(replacedUrl);
                FollowupChatPlusActivity.go(FormSendWebViewActivity.this, patient, followupResource, Intent.FLAG_ACTIVITY_CLEAR_TOP, FormSendWebViewActivity.class.getSimpleName(), msgType);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In "back" mode the key steps back through the web history and closes only when no
        // history is left; "close" mode always closes at once.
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

    /**
     * Only one of these two callbacks is set per picker request, depending on which chooser method
     * the WebView used. Each is cleared once it receives its result.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Links openImageChooserActivity to onActivityResult; a result with any other request code is
     * ignored here.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback there is nowhere to deliver the result.
            if (null == mUploadMessage && null == uploadMessageAboveL) return;
            // Null when the picker was cancelled or returned no intent; the single-Uri callback
            // still receives this null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

            // The array callback takes precedence when both are set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                // Cleared so that a later result is not delivered to a callback that has already
                // been answered.
                mUploadMessage = null;
            }

        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null when the picker is cancelled, so the WebView is told that no file was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selection fills results with one URI per clip item; for example, three
                // picked files give an array of length 3.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string replaces any clip list, so three clip items plus a data string
                // deliver just one URI.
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
        // Releases the web engine after the base teardown; it is the same instance built in
        // initView.
        xslWebViewEngine.destroy();
    }

    /**
     * Opens a picker for openable content of any MIME type with multiple selection allowed,
     * wrapped in a system chooser. The result comes back through onActivityResult under
     * FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);//特别注意：配置多选
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "file Chooser"), FILE_CHOOSER_RESULT_CODE);
    }
}
