/*
 * Navigation plugin that reacts to template save and add notices coming from the page. exec always
 * lets the base plugin handle the call first. Then, for four known service names, it broadcasts a
 * "react-event-filter" Intent through LocalBroadcastManager carrying the service name. For the two
 * cooperation services it also sends the action payload through XslRnEventModule and finishes the
 * activity. Subclasses must supply openNewWebView.
 */
package com.welveza.followup.webview;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.obleren.kit.modules.XslRnEventModule;

public abstract class MedclipsNavigationPlugin extends XSLNavigationPlugin {

    private static final String COOPERATION_TEMPLATE_DID_SAVE = "cooperationTemplateDidSave";
    private static final String COOPERATION_TEMPLATE_DID_ADD = "cooperationTemplateDidAdd";
    private static final String PATIENT_TEMPLATE_DID_SAVE = "patientTemplateDidSave";
    private static final String PATIENT_TEMPLATE_DID_ADD = "patientTemplateDidAdd";
    /**
     * Obtained with the application context, so the manager holds no reference to the activity.
     */
    private LocalBroadcastManager localBroadcastManager;

    public MedclipsNavigationPlugin(XSLWebViewInterface xslwvi) {
        super(xslwvi);
        android.app.Application application = XSLApplicationLike.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(application);
    }

    @Override
    public void exec(String callbackId, String service, String action) {
        super.exec(callbackId, service, action);
        // Unknown service names fall to default and get only the base handling.
        switch (service) {
            case COOPERATION_TEMPLATE_DID_SAVE:
                // The broadcast goes out before closing, so listeners learn of the save even
                // though the screen then finishes.
                sentBroadCast(service);
                cooperationTemplateDidSave(action);
                break;
            case PATIENT_TEMPLATE_DID_SAVE:
                // Patient notices only broadcast and leave the screen open.
                sentBroadCast(service);
                break;
            case PATIENT_TEMPLATE_DID_ADD:
                sentBroadCast(service);
                break;
            case COOPERATION_TEMPLATE_DID_ADD:
                sentBroadCast(service);
                cooperationTemplateDidAdd(action);
                break;
            default:
                break;
        }
    }

    //向RN发送广播，通知刷新
    private void sentBroadCast(String service) {
        Intent intent = new Intent("react-event-filter");
        // Receivers read the service name from the "react-event-emit" extra.
        intent.putExtra("react-event-emit", service);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 关闭webView
     */
    @Override
    public void closeCurrentWebView() {
        // Replaces the base close behavior with simply finishing the hosting activity.
        activity.finish();
    }

    private void cooperationTemplateDidAdd(String action) {
        // Sends the page's action payload as the event body under the service's own name, then
        // closes the screen.
        XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(),COOPERATION_TEMPLATE_DID_ADD, action);
        closeCurrentWebView();
    }

    private void cooperationTemplateDidSave(String action) {
        XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(),COOPERATION_TEMPLATE_DID_SAVE, action);
        closeCurrentWebView();
    }

    @Override
    public abstract void openNewWebView(String url, String title);

}
