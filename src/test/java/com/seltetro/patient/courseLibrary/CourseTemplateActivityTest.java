package com.seltetro.patient.courseLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.views.LoadMoreListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Courseware made from a template for chosen patients: template, patients, name, then the slides to edit. */
@RunWith(RobolectricTestRunner.class)
public class CourseTemplateActivityTest {

    private static final String TEMPLATE = "{\"pptUid\":\"tpl-1\",\"pptName\":\"Case report\",\"projectUid\":\"p-t\",\"needPatientNum\":\"=1\","
            + "\"defineUid\":[\"d1\"],\"pptImages\":[\"https://img.example/t1.png\",\"https://img.example/t2.png\"]}";

    /** From the library's "去合成" to the patient list: the template checked, then next. */
    private static Activity choosePatients(Activity library) {
        CourseTemplateActivity.go(library, "p-t", "c1", 0, "", null);
        Activity templates = Robolectric.buildActivity(CourseTemplateActivity.class,
                shadowOf(library).getNextStartedActivityForResult().intent).setup().get();
        ListView list = templates.findViewById(R.id.template_list);
        try {
            LocalApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Views.first(list.getAdapter().getView(0, null, list), CheckBox.class).setChecked(true);
        templates.findViewById(io.pelvano.gopro.R.id.next).performClick();
        return Robolectric.buildActivity(SelectPatientActivity.class,
                shadowOf(templates).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Picks the first patient and goes on; answers the dialog that the check opens. */
    private static View pickFirstAndNext(Activity select) throws Exception {
        ListView patients = select.findViewById(R.id.template_list);
        LocalApp.idleUntil(() -> patients.getAdapter().getCount() > 0 && patients.getAdapter().getItem(0) != null); // past the loading footer
        patients.performItemClick(patients.getAdapter().getView(0, null, patients), 0, 0);
        select.findViewById(io.pelvano.gopro.R.id.next).performClick();
        LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The whole way from the library with the first patient picked: the edit screen's intent. */
    private static Intent make(Activity library) throws Exception {
        Activity select = choosePatients(library);
        Views.withText(pickFirstAndNext(select), "提交").performClick();
        LocalApp.idleUntil(() -> shadowOf(select).peekNextStartedActivityForResult() != null);
        return shadowOf(select).getNextStartedActivityForResult().intent;
    }

    private static Activity signedInLibrary(LocalApp app, String n, String patientId) {
        String user = String.valueOf(app.signIn("137000600" + n, "secret" + n));
        app.backend().seed(user, "courseTemplate", TEMPLATE);
        app.backend().seed(user, "patient", "{\"id\":" + patientId + ",\"patientId\":" + patientId + ",\"name\":\"Li Lei\"}");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void chosenTemplateAndPatientMakeACoursewareThatOpensForEditing() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            Intent edit = make(signedInLibrary(app, "03", "31"));
            assertEquals(CourseEditActivity.class.getName(), edit.getComponent().getClassName());
            assertNotNull(edit.getStringExtra("pptUid"));
            assertEquals("p-t", edit.getStringExtra("projectId"));
        }
    }

    @Test
    public void samePatientsAgainAskToOverwriteAndMarkThePatientUsed() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            Activity library = signedInLibrary(app, "04", "32");
            String made = make(library).getStringExtra("pptUid");

            Activity again = choosePatients(library);
            View overwrite = pickFirstAndNext(again);
            ListView patients = again.findViewById(R.id.template_list);
            assertEquals(View.VISIBLE, patients.getAdapter().getView(0, null, patients).findViewById(R.id.patient_use_status).getVisibility());
            assertNotNull(Views.withText(overwrite, "这些患者已合成过该课件"));
            Views.withText(overwrite, "覆盖").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "提交").performClick();
            LocalApp.idleUntil(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
            assertEquals(made, shadowOf(again).getNextStartedActivityForResult().intent.getStringExtra("pptUid"));
        }
    }

    @Test
    public void anEmptyNextPageKeepsTheLoadedPatientsShown() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13700060005", "secret05"));
            app.backend().seed(user, "courseTemplate", TEMPLATE);
            for (int id = 41; id <= 60; id++) {
                app.backend().seed(user, "patient", "{\"id\":" + id + ",\"patientId\":" + id + ",\"name\":\"Patient " + id + "\"}");
            }
            Activity select = choosePatients(Robolectric.buildActivity(Activity.class).setup().get());
            LoadMoreListView patients = select.findViewById(R.id.template_list);
            LocalApp.idleUntil(() -> patients.getAdapter().getCount() == 21); // 20 patients and the loading footer

            patients.setSelection(20); // to the end of the list: the next page, which is empty, loads
            shadowOf(Looper.getMainLooper()).idle();
            patients.onScrollStateChanged(patients, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            LocalApp.idleUntil(() -> patients.getFooterViewsCount() == 0);
            assertEquals(View.VISIBLE, patients.getVisibility());
        }
    }
}
