package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.webview.BannerContentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Signed out, the filled-forms list shows the example forms; a form opens the example page, export opens its page.
 * Signed in, it lists the patient's own filled forms from the back end, or only says so when offline.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowupPatientFillChartListActivityTest {

    @Test
    public void signedOutListShowsTheExampleFormsAndOpensThem() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        FollowupPatientFillChartListActivity forms = open("p1");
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

    private static FollowupPatientFillChartListActivity open(String patientId) {
        return Seeds.opened(FollowupPatientFillChartListActivity.class,
                patient -> FollowupPatientFillChartListActivity.go(patient, patientId, null));
    }

    @Test
    public void signedInListShowsThePatientsFilledFormsAndNothingWhenOffline() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700090002", "secret02"));
            app.backend().seed(me, "filledForm", "{\"formSubmitterId\":\"p21\",\"templateName\":\"Pain diary\",\"formSource\":1,"
                    + "\"formUrl\":\"http://127.0.0.1:18126/form/v2/form/F1?serialNumber=S1\"}");
            app.backend().seed(me, "filledForm", "{\"formSubmitterId\":\"p22\",\"templateName\":\"Sleep scale\",\"formSource\":1,"
                    + "\"formUrl\":\"http://127.0.0.1:18126/form/v2/form/F2?serialNumber=S2\"}");
            FollowupPatientFillChartListActivity forms = open("p21");
            ListView list = forms.findViewById(R.id.patient_fill_chart_list);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);
            assertEquals(View.GONE, forms.findViewById(R.id.patient_no_write_form_hint_layout).getVisibility());

            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Intent page = shadowOf(forms).getNextStartedActivity();
            assertEquals(FormWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("Pain diary", page.getStringExtra(FormWebViewActivity.KEY_TITLE));
            assertEquals("http://127.0.0.1:18126/form/v2/form/F1?serialNumber=S1", page.getStringExtra(FormWebViewActivity.KEY_URL));

            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
            FollowupPatientFillChartListActivity offline = open("p21");
            assertEquals(offline.getString(R.string.tipinfo_network_notfound), ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((ListView) offline.findViewById(R.id.patient_fill_chart_list)).getAdapter().getCount());
        }
    }
}
