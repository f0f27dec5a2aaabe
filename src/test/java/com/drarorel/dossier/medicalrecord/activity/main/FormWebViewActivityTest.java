package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.webkit.WebView;

import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.followup.model.WebViewOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Record form page: a successful submit stores the form as an attachment of the event. */
@RunWith(RobolectricTestRunner.class)
public class FormWebViewActivityTest {

    @Test
    public void submittedFormIsStoredOnTheEvent() {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();
        Seeds.record("mf", null);

        Bundle b = new Bundle();
        b.putString(FormWebViewActivity.EXTRA_KEY_MEDICAL_RECORD_ID, "mf");
        b.putString(FormWebViewActivity.EXTRA_KEY_EVENT_ID, "ef");
        FormWebViewActivity.openFormInternal(app, new WebViewOptions.Builder().setUrl("http://localhost/form").build(), b);
        FormWebViewActivity a = Robolectric.buildActivity(FormWebViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        WebView web = findWebView(a.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://localhost/done?responseStatus=success&title=Intake&formURL=http%3A%2F%2Flocalhost%2Ff%2F1&formID=F1");

        List<MedicalRecord_Affix> forms = MedicalRecord_AffixDao.getInstance().findAttachmentsByType("ef", "mf", "form");
        assertEquals(1, forms.size());
        assertEquals("Intake", forms.get(0).getFiletitle());
        assertEquals("http://localhost/f/1", forms.get(0).getFilepath());
        assertNotNull(Chart_TimelineDao.getInstance().noUserfindChart_Timeline("ef"));
    }

    @Test
    public void formSubmittedWithoutARecordIdIsStored() {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        Application app = RuntimeEnvironment.getApplication();

        Bundle b = new Bundle();
        b.putString(FormWebViewActivity.EXTRA_KEY_EVENT_ID, "en");
        FormWebViewActivity.openFormInternal(app, new WebViewOptions.Builder().setUrl("http://localhost/form").build(), b);
        FormWebViewActivity a = Robolectric.buildActivity(FormWebViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        WebView web = findWebView(a.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://localhost/done?responseStatus=success&title=Intake&formURL=http%3A%2F%2Flocalhost%2Ff%2F2&formID=F2");

        assertTrue(a.isFinishing());
        assertNotNull(Chart_TimelineDao.getInstance().noUserfindChart_Timeline("en"));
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
