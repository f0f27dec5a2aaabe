package com.welveza.followup.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.view.XSLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

/** The name-card application page: the page's share call opens the share board on its platforms and is answered. */
@RunWith(RobolectricTestRunner.class)
public class ApplyNameCardWebViewActivityTest {

    @Test
    public void pageShareOpensTheBoardOnItsPlatformsAndAnswersThePage() throws Exception {
        // nothing in the program opens it; opened through its own start()
        ApplyNameCardWebViewActivity page = Seeds.opened(ApplyNameCardWebViewActivity.class,
                host -> ApplyNameCardWebViewActivity.start(host, "http://127.0.0.1:18126/namecard.html"));
        WebView web = ((XSLWebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        assertEquals("http://127.0.0.1:18126/namecard.html", shadowOf(web).getLastLoadedUrl());

        // the page calls the bridge: XSLWebViewBridge.exec("XSLSocialSharePlugin", "cb7", "share", {...})
        Object bridge = shadowOf(web).getJavascriptInterface(XSLWebViewEngine.BRIDGE_NAME);
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "XSLSocialSharePlugin", "cb7", "share",
                "{\"title\":\"My card\",\"url\":\"http://127.0.0.1:18126/card/5\",\"platforms\":[\"WEIXIN\",\"QQ\"]}");
        shadowOf(Looper.getMainLooper()).idle();

        ListView board = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        assertEquals(2, board.getAdapter().getCount());
        assertEquals("微信好友", board.getAdapter().getItem(0).toString());
        assertEquals("QQ", board.getAdapter().getItem(1).toString());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript(), shadowOf(web).getLastEvaluatedJavascript()
                .contains("XSLWebViewBridgeCallback(\"cb7\",true"));
    }
}
