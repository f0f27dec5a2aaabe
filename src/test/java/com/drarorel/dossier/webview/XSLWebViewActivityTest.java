package com.drarorel.dossier.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.testsupport.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In-app browser opened as the follow-up screens open it, driven through its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class XSLWebViewActivityTest {

    @Test
    public void pageLoadsAndBridgeSetsTitleOpensMallAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        XSLWebViewActivity.go(app, XSLWebViewActivity.class,
                new XSLWebViewActivity.Builder().setURL("http://localhost/page").setTitle("T").build());
        Intent started = shadowOf(app).getNextStartedActivity();
        XSLWebViewActivity a = Robolectric.buildActivity(XSLWebViewActivity.class, started).setup().get();
        WebView web = findWebView(a.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost/page"));
        assertNull(Views.shown(a, "网络连接不可用"));

        a.setNavTitle("Report");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Report", ((TextView) a.findViewById(R.id.back_title_title)).getText().toString());

        a.goCreditMarket();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(XSLCreditActivity.class.getName(), next.getComponent().getClassName());

        a.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
