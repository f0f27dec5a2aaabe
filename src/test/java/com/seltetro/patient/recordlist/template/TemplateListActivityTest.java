package com.seltetro.patient.recordlist.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.views.webview.CommonWebViewActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The template library, its custom-template form and the doctor's chosen templates. */
@RunWith(RobolectricTestRunner.class)
public class TemplateListActivityTest {

    private static Activity chosenTemplates() {
        Activity library = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        library.findViewById(R.id.template_feedback).performClick();
        assertEquals(CommonWebViewActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        library.findViewById(R.id.title_bar_right_text).performClick();
        Intent chosen = shadowOf(library).getNextStartedActivity();
        assertEquals(SelectedTemplateActivity.class.getName(), chosen.getComponent().getClassName());
        return Robolectric.buildActivity(SelectedTemplateActivity.class, chosen).setup().get();
    }

    @Test
    public void libraryShowsTheTemplatesAndATapOpensThePreview() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13800007052", "secret52"));
            app.backend().seed(me, "template", "{\"templateId\":\"t1\",\"name\":\"Diabetes visit\",\"flowIndexUrl\":\"http://forms.example/flow/t1\"}");
            app.backend().seed(me, "template", "{\"templateId\":\"t2\",\"name\":\"Knee surgery\",\"flowIndexUrl\":\"http://forms.example/flow/t2\"}");
            Activity library = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
            Views.shown(library, "Custom template"); // the first layout asks for the first page, 200 ms on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            LocalApp.idleUntil(() -> Views.shown(library, "Knee surgery") != null);

            Views.tap(library, "Diabetes visit");
            Intent preview = shadowOf(library).getNextStartedActivity();
            assertEquals(MedclipsWebViewActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals("http://forms.example/flow/t1?type=preview-patient", preview.getStringExtra("url"));
        }
    }

    @Test
    public void chosenTemplatesShowAndOneIsRemoved() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13800007053", "secret53"));
            app.backend().seed(me, "chosenTemplate", "{\"templateId\":\"t1\",\"name\":\"Diabetes visit\"}");
            app.backend().seed(me, "chosenTemplate", "{\"templateId\":\"t2\",\"name\":\"Knee surgery\"}");
            Activity chosen = chosenTemplates();
            LocalApp.idleUntil(() -> Views.shown(chosen, "Knee surgery") != null);
            Views.withText(Views.row(chosen, "Knee surgery"), "Remove").performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chosen.getString(R.string.common_ok)).performClick();
            LocalApp.idleUntil(() -> Views.shown(chosen, "Knee surgery") == null);
            assertNotNull(Views.shown(chosen, "Diabetes visit"));
            assertEquals(1, app.backend().stored(me, "chosenTemplate").size());
        }
    }

    @Test
    public void noChosenTemplateShowsTheEmptyState() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007051", "secret51");
            Activity chosen = chosenTemplates();
            LocalApp.idleUntil(() -> chosen.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, chosen.findViewById(R.id.no_net_layout).getVisibility());
        }
    }

    @Test
    public void offlineChosenTemplatesShowTheNoNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity chosen = chosenTemplates();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.no_net_layout).getVisibility());
        assertEquals(View.GONE, chosen.findViewById(R.id.empty_layout).getVisibility());
    }
}
