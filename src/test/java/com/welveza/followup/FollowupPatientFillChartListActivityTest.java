package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.webview.BannerContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signed out, the filled-forms list shows the example forms; a form opens the example page, export opens its page. */
@RunWith(RobolectricTestRunner.class)
public class FollowupPatientFillChartListActivityTest {

    @Test
    public void signedOutListShowsTheExampleFormsAndOpensThem() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FollowupPatientFillChartListActivity.go(host, "p1", null);
        FollowupPatientFillChartListActivity forms = Robolectric.buildActivity(FollowupPatientFillChartListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = forms.findViewById(R.id.patient_fill_chart_list);
        LocalApp.idleUntil(() -> list.getAdapter().getCount() == 2);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent page = shadowOf(forms).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Demo symptom diary", page.getStringExtra("TITLE"));
        assertTrue(page.getStringExtra("URL").endsWith("/new-cloudfollowup-service/jsp/temp.html"));

        forms.findViewById(R.id.back_title_right_text).performClick();
        Intent export = shadowOf(forms).getNextStartedActivity();
        assertEquals(BannerContentActivity.class.getName(), export.getComponent().getClassName());
    }
}
