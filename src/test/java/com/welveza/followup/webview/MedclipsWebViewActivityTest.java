package com.welveza.followup.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.xslwebview.XSLWebViewEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The chat's web module page: its navigation calls open another page, tell the lists of saved templates, and close it. */
@RunWith(RobolectricTestRunner.class)
public class MedclipsWebViewActivityTest {

    @Test
    public void pageNavigationOpensAnotherPageReportsTemplatesAndCloses() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        // as the chat's "webview" module opens its page
        MedclipsWebViewActivity page = Seeds.opened(MedclipsWebViewActivity.class,
                host -> MedclipsWebViewActivity.start(host, "http://127.0.0.1:18126/plan.html?extra-patientId=12"));
        WebView web = find(page.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:18126/plan.html?extra-patientId=12", shadowOf(web).getLastLoadedUrl());

        call(web, "openNewWebView", "{\"url\":\"http://127.0.0.1:18126/next.html\"}");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MedclipsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18126/next.html", next.getStringExtra("url"));

        List<String> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent.getStringExtra("react-event-emit"));
            }
        }, new IntentFilter("react-event-filter"));
        call(web, "patientTemplateDidSave", "{}");
        assertEquals("patientTemplateDidSave", told.get(0));
        assertFalse(page.isFinishing());

        call(web, "closeCurrentWebView", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancelledFilePickAnswersThePage() {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        MedclipsWebViewActivity page = Seeds.opened(MedclipsWebViewActivity.class,
                host -> MedclipsWebViewActivity.start(host, "http://127.0.0.1:18126/plan.html"));
        WebView web = find(page.getWindow().getDecorView());
        List<Uri[]> answers = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answers::add, null);

        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /** As the page's script calls the bridge: XSLWebViewBridge.exec(plugin, callbackId, function, params). */
    private static void call(WebView web, String function, String params) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(XSLWebViewEngine.BRIDGE_NAME);
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "XSLNavigationPlugin", "cb", function, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
