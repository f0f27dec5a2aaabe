/*
 * Handles page calls that report a patient or cooperation template being added or saved, on top of
 * whatever XSLNavigationPlugin.exec already does. For each of the four recognised function names,
 * exec first broadcasts the name locally, then runs a matching private handler. The patient
 * handlers refresh native screens through PatientEventBus and show a success toast. The
 * cooperation handlers pass the call's params to the React Native side through XslRnEventModule,
 * then close the page. Subclasses must supply openNewWebView and may replace closeCurrentWebView,
 * which the save and cooperation handlers use to leave.
 */
package com.seltetro.views.webview;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.plugins.XSLNavigationPlugin;
import com.obleren.kit.modules.XslRnEventModule;

public abstract class MedclipsNavigationPlugin extends XSLNavigationPlugin {

    private static final String PATIENT_TEMPLATE_DID_ADD = "patientTemplateDidAdd";
    private static final String PATIENT_TEMPLATE_DID_SAVE = "patientTemplateDidSave";
    private static final String COOPERATION_TEMPLATE_DID_SAVE = "cooperationTemplateDidSave";
    private static final String COOPERATION_TEMPLATE_DID_ADD = "cooperationTemplateDidAdd";
    /**
     * Obtained once from the application context in the constructor and reused for every
     * broadcast, so it does not depend on the lifetime of the hosting activity.
     */
    private LocalBroadcastManager localBroadcastManager;

    public MedclipsNavigationPlugin(XSLWebViewInterface engine) {
        super(engine);
        localBroadcastManager = LocalBroadcastManager.getInstance(XSLApplicationLike.getInstance());
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        // The base implementation runs for every call first; names outside the four constants get
        // only that base handling and no extra work here.
        super.exec(callbackId, function, params);
        switch (function) {
            case PATIENT_TEMPLATE_DID_SAVE:
                // Each of the four cases broadcasts before running its handler, so listeners are
                // told even when the handler then finishes the activity.
                sentBroadCast(function);
                patientTemplateDidSave();
                break;
            case PATIENT_TEMPLATE_DID_ADD:
                sentBroadCast(function);
                patientTemplateDidAdd();
                break;

            case COOPERATION_TEMPLATE_DID_SAVE:
                sentBroadCast(function);
                cooperationTemplateDidSave(params);
                break;
            case COOPERATION_TEMPLATE_DID_ADD:
                sentBroadCast(function);
                cooperationTemplateDidAdd(params);
                break;
        }
    }

    /**
     * Sends a local broadcast with action "react-event-filter" and the event name under the
     * "react-event-emit" extra; only receivers registered in the same process get it.
     */
    private void sentBroadCast(String name) {
        Intent intent = new Intent("react-event-filter");
        intent.putExtra("react-event-emit", name);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public abstract void openNewWebView(String url, String comeForm);

    @Override
    public void closeCurrentWebView() {
        // Default exit finishes the host activity; the save and cooperation handlers call this
        // method, so a subclass override changes how all of them leave.
        activity.finish();
    }

    /**
     * 监听添加患者模版
     */
    private void patientTemplateDidAdd() {
        // Opens the patient detail screen on top of the current one without closing the page, then
        // asks listeners to reload the patient template.
        Intent intent = new Intent(activity, PatientDetailPlusActivity.class);
        activity.startActivity(intent);
        PatientEventBus.notifyReloadPatientTemplate();
        ToastWrapper.success(R.string.patient_template_add);
    }

    /**
     * 监听添加协作模版
     */
    private void cooperationTemplateDidAdd(String url) {
        // The params string is forwarded unchanged as the event payload under the same event name
        // the page used.
        XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(), COOPERATION_TEMPLATE_DID_ADD, url);
        closeCurrentWebView();
    }

    /**
     * 监听保存事件
     */
    private void patientTemplateDidSave() {
        closeCurrentWebView();
        PatientEventBus.notifyReloadRecord();
        PatientEventBus.notifyReloadTodo();
        ToastWrapper.success(R.string.patient_template_save);
    }

    /**
     * 监听保存协作
     */
    private void cooperationTemplateDidSave(String url) {
        XslRnEventModule.sendEventToJS(XSLApplicationLike.getInstance(), COOPERATION_TEMPLATE_DID_SAVE, url);
        closeCurrentWebView();
    }
}
