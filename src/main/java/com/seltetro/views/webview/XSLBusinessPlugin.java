/*
 * Dispatches bridge calls from the web page that open native screens: a medical record detail or
 * the main tab with a given URL. exec picks the handler by method name, and each handler reads one
 * field from the argv JSON.
 */
package com.seltetro.views.webview;

import com.drarorel.dossier.activity.MainTabActivity;
import com.google.gson.JsonParser;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

/**
 * 业务互通插件
 */
public class XSLBusinessPlugin extends XSLWebViewPlugin {
    private static final String GO_MEDICAL_RECORD = "goMedicalRecord";
    private static final String GO_CLOUD_COLLEGE = "goCloudCollege";

    public XSLBusinessPlugin(XSLWebViewInterface xslWebView) {
        super(xslWebView);
    }

    @Override
    public String getPluginName() {
        return "XSLBusinessPlugin";
    }

    @Override
    public void exec(String callbackId, String method, String argv) {
        // Unknown method names fall through without any action or reply.
        switch (method) {
            case GO_MEDICAL_RECORD:
                goGoMedicalRecord(argv);
                break;
            case GO_CLOUD_COLLEGE:
                goCloudCollege(argv);
                break;
        }
    }

    /**
     * argv must be a JSON object with a string "url"; otherwise Gson throws and the exception
     * leaves exec. The URL is passed to the main tab screen at index 1.
     */
    private void goCloudCollege(String argv) {
        String url = new JsonParser().parse(argv)
                .getAsJsonObject().get("url").getAsString();
        MainTabActivity.navigateToMainTab(activity, 1, url);
    }

    /**
     * Reads "recordId" from argv and opens the detail screen with false and the source "webview";
     * a missing key throws as in goCloudCollege.
     */
    private void goGoMedicalRecord(String argv) {
        String recordId = new JsonParser().parse(argv)
                .getAsJsonObject().get("recordId").getAsString();
        MedicalRecordDetailActivity.go(activity, recordId, false, "webview");
    }
}
