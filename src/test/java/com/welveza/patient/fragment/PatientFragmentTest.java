package com.welveza.patient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.welveza.baseService.model.config.TabsBean;
import com.welveza.patient.R;
import com.welveza.patient.fragment.patientWebview.PatientWebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientFragmentTest {

    private static PatientFragment tab(String type, String url) {
        TabsBean tab = new TabsBean();
        tab.setType(type);
        tab.setUrl(url);
        return PatientFragment.getPatientFragment(7, "Xu Jiu", null, "p1", null, tab, 3);
    }

    private static FragmentActivity show(PatientFragment page) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    @Test
    public void customTabLoadsItsPageForThePatientAndGroup() {
        PatientFragment page = tab("customization", "http://127.0.0.1:1/p.html?a=1");
        assertTrue(page instanceof PatientWebViewFragment);
        show(page);
        WebView web = ((com.welveza.xslwebview.view.XSLWebView) page.getView()).getWebView();
        assertEquals("http://127.0.0.1:1/p.html?a=1&patientId=7&projectId=p1&groupId=3", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void unknownTabFallsBackToTheUpgradePage() {
        PatientFragment page = tab("timeline2030", null);
        assertTrue(page instanceof PatientDefaultFragment);
        show(page);
        assertNotNull(page.getView().findViewById(R.id.btn_upgrade));
        page.getView().findViewById(R.id.btn_upgrade).performClick();
    }
}
