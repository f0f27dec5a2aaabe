package com.seltetro.views.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.welveza.xslwebview.XSLWebViewEngine;

import java.lang.reflect.Method;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The in-app web page: it loads the link it is opened with, and the page's "goLoginPage" link opens sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class MedclipsWebViewActivityTest {

    private static WebView find(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageLoadsItsLinkAndLoginLinkOpensSignIn() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MedclipsWebViewActivity.start(caller, "https://page.example/a");
        Activity page = Robolectric.buildActivity(MedclipsWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView webView = find(page.getWindow().getDecorView());
        assertEquals("https://page.example/a", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "xsl://goLoginPage");
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(com.drarorel.usercenter.activities.LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void pageOpensANewPageFromItsLinkAlone() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MedclipsWebViewActivity.start(caller, "https://page.example/a");
        Activity page = Robolectric.buildActivity(MedclipsWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        Object bridge = shadowOf(find(page.getWindow().getDecorView())).getJavascriptInterface(XSLWebViewEngine.BRIDGE_NAME);
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "XSLNavigationPlugin", "cb", "openNewWebView", "{\"url\":\"https://page.example/b\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://page.example/b", shadowOf(page).getNextStartedActivity().getStringExtra("url"));
    }
}
