package com.seltetro.views.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.util.AppUrls;
import com.welveza.medchart.maintab.fragmentNavigator.FragmentAdapter;
import com.welveza.xslwebview.view.XSLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main tab's AI page ("AI智能体"), made by the main tab's fragment adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class MedclipsWebViewFragmentTest {

    @Test
    public void aiTabLoadsItsPageAndSignInResetsThePrivacyState() {
        Fragment tab = new FragmentAdapter(null, null).onCreateFragment(2);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals(AppUrls.XAI_TOOL_URL, shadowOf(((XSLWebView) tab.getView()).getWebView()).getLastLoadedUrl());

        MySharedPreferences.setShowPrivacy(true);
        MySharedPreferences.setLastModified("Fri, 18 Dec 2026 10:00:00 GMT");
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("xsl.usercenter.login.DONE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MySharedPreferences.isShowPrivacy());
        assertEquals("Fri, 18 Dec 2026 10:00:00 GMT", MySharedPreferences.getIfModifiedSince());
    }
}
