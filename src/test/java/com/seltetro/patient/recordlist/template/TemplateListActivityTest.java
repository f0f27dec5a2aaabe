package com.seltetro.patient.recordlist.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.seltetro.views.webview.CommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
