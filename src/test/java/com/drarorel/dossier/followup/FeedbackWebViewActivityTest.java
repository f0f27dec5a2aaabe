package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.xslwebview.XSLWebViewEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Feedback page: the page switches the back key to walk its history, opens links in a new page and closes itself. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackWebViewActivityTest {

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A call of the page's script through the engine's bridge. */
    private static void call(WebView web, String method, String params) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(XSLWebViewEngine.BRIDGE_NAME);
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "XSLNavigationPlugin", "cb-1", method, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageDrivesBackKeyNewPagesAndClosing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackWebViewActivity.class)
                .putExtra("url", "http://127.0.0.1:18126/feedback");
        FeedbackWebViewActivity page = Robolectric.buildActivity(FeedbackWebViewActivity.class, intent).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:18126/feedback", shadowOf(web).getLastLoadedUrl());

        call(web, "setLeftButton", "{\"click\":\"onBack\",\"imageTag\":\"back\"}");
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertFalse(page.isFinishing()); // one page back in the feedback history
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        call(web, "openNewWebView", "{\"url\":\"http://127.0.0.1:18126/faq\"}");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(MedclipsWebViewActivity.class.getName(), opened.getComponent().getClassName());

        call(web, "closeCurrentWebView", "{}");
        assertTrue(page.isFinishing());
    }
}
