package com.welveza.xslwebview.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.drarorel.dossier.testsupport.Views;
import com.seltetro.cooperation.XSLMedclipsSchemeActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.xslwebview.XSLWebViewEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

/** The wallet plugin of the in-app web page: the page's "coin detail" call opens the app's revenue link; other calls are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class XSLWalletPluginTest {

    private static void call(WebView web, String callbackId, String function) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(XSLWebViewEngine.BRIDGE_NAME);
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "XSLWalletPlugin", callbackId, function, "{}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coinDetailCallOpensTheRevenueLinkInTheApp() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MedclipsWebViewActivity.start(caller, "http://127.0.0.1:18126/wallet.html");
        Activity page = Robolectric.buildActivity(MedclipsWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView web = Views.first(page.getWindow().getDecorView(), WebView.class);

        call(web, "cb1", "pushXslcoinDetailPage");
        Intent link = shadowOf(page).getNextStartedActivity();
        assertEquals(Uri.parse("xsl-medclips://revenue/xslcoinDetail"), link.getData());
        assertEquals(XSLMedclipsSchemeActivity.class.getName(),
                page.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        call(web, "cb2", "pushWalletPage");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"cb2\",false"));
    }
}
