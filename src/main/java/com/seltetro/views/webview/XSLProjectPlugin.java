/*
 * Handles the page's "showCertGuardPage" bridge call by opening ProjectCertActivity with the
 * project id, its config items and a URL, all read from the argv JSON. A JSON error is rethrown as
 * a RuntimeException, so bad input fails loudly instead of being ignored.
 */
package com.seltetro.views.webview;

import com.drarorel.dossier.activity.MainTabActivity;
import com.google.gson.JsonParser;
import com.seltetro.patient.recordlist.folderPatient.cert.ProjectCertActivity;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * project 项目插件
 */
public class XSLProjectPlugin extends XSLWebViewPlugin {
    private static final String SHOW_CERT_GUARD_PAGE = "showCertGuardPage";

    public XSLProjectPlugin(XSLWebViewInterface xslWebView) {
        super(xslWebView);
    }

    @Override
    public String getPluginName() {
        return "XSLProjectPlugin";
    }

    @Override
    public void exec(String callbackId, String method, String argv) {
        try {
            // argv is parsed before the method is checked, so invalid JSON throws even for a
            // method this plugin does not handle.
            JSONObject argsObj = new JSONObject(argv);
            switch (method) {
                case SHOW_CERT_GUARD_PAGE:
                    // "projectId" and "url" are required and getString throws without them;
                    // "configItems" is optional and may be absent.
                    String projectId = argsObj.getString("projectId");
                    JSONArray configItemArray = argsObj.optJSONArray("configItems");
                    String url = argsObj.getString("url");
                    ProjectCertActivity.start(activity, projectId,
                            getConfigItems(configItemArray), url);
                    break;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null or empty array gives a zero-length array, never null; for example ["a","b"] gives
     * {"a","b"}, in the same order.
     */
    private String[] getConfigItems(JSONArray configItemArray) {
        String[] configItems = new String[0];
        if(configItemArray != null && configItemArray.length() > 0){
            configItems = new String[configItemArray.length()];
            try {
                for(int i = 0;i < configItemArray.length();i ++){
                    configItems[i] = configItemArray.getString(i);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return configItems;
    }

    /**
     * Reads "url" from argv with Gson and opens main tab index 1 with it.
     */
    private void goCloudCollege(String argv) {
        String url = new JsonParser().parse(argv)
                .getAsJsonObject().get("url").getAsString();
        MainTabActivity.navigateToMainTab(activity, 1, url);
    }

    /**
     * Reads "recordId" from argv and opens the medical record detail screen with the source
     * "webview".
     */
    private void goGoMedicalRecord(String argv) {
        String recordId = new JsonParser().parse(argv)
                .getAsJsonObject().get("recordId").getAsString();
        MedicalRecordDetailActivity.go(activity, recordId, false, "webview");
    }
}
