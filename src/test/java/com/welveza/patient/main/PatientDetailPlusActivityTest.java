package com.welveza.patient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.patient.R;
import com.welveza.patient.edit.PatientEditPlusActivity;
import com.welveza.patient.tag.SetTagActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class PatientDetailPlusActivityTest {

    static Patient savedPatient(String name) throws Exception {
        return Seeds.patient(new JSONObject().fluentPut("name", name));
    }

    private static PatientDetailPlusActivity open(int patientId) {
        Activity list = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        PatientDetailPlusActivity.start(list, patientId);
        return Robolectric.buildActivity(PatientDetailPlusActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void tapInDialog(String text) {
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedPatientIsShownWithItsTabsThenDeleted() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009001", "secret01");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            Patient patient = savedPatient("Han Meimei");
            PatientDetailPlusActivity screen = open(patient.getId());
            TextView name = screen.findViewById(R.id.patient_name);
            RadioGroup tabs = screen.findViewById(R.id.tab_layout);
            LocalApp.idleUntil(() -> "Han Meimei".contentEquals(name.getText()) && tabs.getChildCount() == 1);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.phone).getVisibility());

            name.performClick();
            assertEquals(PatientEditPlusActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            screen.findViewById(R.id.more).performClick();
            android.app.Dialog menu = ShadowDialog.getLatestDialog();
            tapInDialog("删除");
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != menu);
            tapInDialog("删除");
            LocalApp.idleUntil(screen::isFinishing);

            AtomicReference<Throwable> gone = new AtomicReference<>();
            PatientTools.getPatient(RuntimeEnvironment.getApplication(), patient.getId(), false, false)
                    .subscribe(p -> { }, gone::set);
            LocalApp.idleUntil(() -> gone.get() != null);
        }
    }

    @Test
    public void timelineTabShowsTheStoredNoteAndOpensIt() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009003", "secret03");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            Patient patient = savedPatient("Ma Liu");
            com.welveza.baseService.model.patient.CaseHistorySummaryBean value = new com.welveza.baseService.model.patient.CaseHistorySummaryBean();
            value.setVisitStatus("复诊");
            value.setVisitTime("2026-12-01");
            value.setSelfReport("Cough");
            com.welveza.baseService.model.patient.CaseNoteRecord note = new com.welveza.baseService.model.patient.CaseNoteRecord();
            note.setUid("note-1");
            note.setContentValue(value);
            AtomicReference<String> saved = new AtomicReference<>();
            com.welveza.baseService.utils.PatientContentTools.savePatientNote(RuntimeEnvironment.getApplication(),
                    String.valueOf(patient.getId()), note).subscribe(saved::set);
            LocalApp.idleUntil(() -> saved.get() != null);

            PatientDetailPlusActivity screen = open(patient.getId());
            android.view.View root = screen.getWindow().getDecorView();
            LocalApp.idleUntil(() -> {
                root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                return Views.withText(root, "复诊") != null;
            });
            android.view.View row = Views.withText(root, "复诊");
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                row = (android.view.View) row.getParent();
            }
            row.performClick();
            android.content.Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(com.welveza.patient.patientNote.PatientNoteActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("note-1", next.getStringExtra("data_uid"));
        }
    }

    @Test
    public void tagsSetFromThePatientShowThereAndWhenItOpensAgain() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009004", "secret04");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            Patient patient = savedPatient("Li Lei");
            PatientDetailPlusActivity screen = open(patient.getId());
            LocalApp.idleUntil(() -> Views.shown(screen, "Li Lei") != null);

            Views.shown(screen, screen.getString(R.string.p_tag_set)).performClick();
            android.content.Intent setTags = shadowOf(screen).getNextStartedActivity();
            SetTagActivity tagScreen = Robolectric.buildActivity(SetTagActivity.class, setTags).setup().get();
            for (String tag : new String[]{"Gout", "Diabetes"}) {
                ((EditText) tagScreen.findViewById(R.id.et_tag)).setText(tag);
                tagScreen.findViewById(R.id.tv_add_tag).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            ((TopBarView) tagScreen.findViewById(R.id.tar_toolbar)).getSaveView().performClick();
            LocalApp.idleUntil(tagScreen::isFinishing);
            shadowOf(screen).receiveResult(setTags, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());
            assertNotNull(Views.shown(screen, "Diabetes"));
            assertNotNull(Views.shown(screen, "Gout"));

            PatientDetailPlusActivity again = open(patient.getId());
            LocalApp.idleUntil(() -> Views.shown(again, "Diabetes") != null && Views.shown(again, "Gout") != null);
        }
    }

    @Test
    public void projectPatientGetsTheTabsAndSharingItsProjectSets() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009004", "secret04");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            app.backend().seed("-", "patientHome", "{\"projectId\":\"p-home\",\"tabs\":["
                    + "{\"type\":\"todo\",\"title\":\"To do\"},{\"type\":\"customization\",\"title\":\"Diary\",\"url\":\"http://127.0.0.1/diary.html\"}]}");
            app.backend().seed("-", "projectCooperation", "{\"projectId\":\"p-home\",\"show\":true}");
            Patient patient = Seeds.patient(new JSONObject().fluentPut("name", "Li Lei").fluentPut("projectId", "p-home"));
            PatientDetailPlusActivity screen = open(patient.getId());
            // a patient of a project that sets no cooperation: its answer (false) hides the button, which shows until then
            View plain = open(Seeds.patient(new JSONObject().fluentPut("name", "Han Mei").fluentPut("projectId", "p-plain")).getId())
                    .findViewById(R.id.cooperation);
            RadioGroup tabs = screen.findViewById(R.id.tab_layout);
            LocalApp.idleUntil(() -> tabs.getChildCount() == 2 && plain.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.cooperation).getVisibility());
            assertEquals("To do", ((TextView) tabs.getChildAt(0)).getText().toString());
            assertEquals("Diary", ((TextView) tabs.getChildAt(1)).getText().toString());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof com.welveza.patient.fragment.patientToDo.PatientTodoListFragment));
        }
    }

    /** The patient's 模板记录 entry (as the administrators set the tab), tapped until its dialog, loaded, shows this template. */
    private static void templateDialogShows(PatientDetailPlusActivity screen, String template) throws Exception {
        LocalApp.idleUntil(() -> {
            if (Views.shown(screen, "模板记录") != null) {
                Views.tap(screen, "模板记录");
            }
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && Views.withText(d.getWindow().getDecorView(), template) != null;
        });
    }

    @Test
    public void templateRecordOffersTheChosenTemplatesAndNotARemovedOne() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13800009005", "secret05"));
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            app.backend().seed("-", "patientHome", "{\"tabs\":[{\"type\":\"patientHistory\",\"title\":\"病历\","
                    + "\"menu\":[{\"type\":\"patientCaseTemplate\",\"title\":\"模板记录\"}]}]}");
            app.backend().seed(me, "chosenTemplate", "{\"templateId\":\"t1\",\"name\":\"Zo Tpl 01\"}");
            app.backend().seed(me, "chosenTemplate", "{\"templateId\":\"t2\",\"name\":\"Zo Tpl 02\"}");
            Patient patient = savedPatient("Wu Bo");
            templateDialogShows(open(patient.getId()), "Zo Tpl 01");
            assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Zo Tpl 02"));

            // removed from 我的模板, it is no longer offered
            Activity chosen = Robolectric.buildActivity(com.seltetro.patient.recordlist.template.SelectedTemplateActivity.class).setup().get();
            LocalApp.idleUntil(() -> Views.shown(chosen, "Zo Tpl 02") != null);
            Views.withText(Views.row(chosen, "Zo Tpl 02"), "Remove").performClick();
            tapInDialog(chosen.getString(com.drarorel.dossier.R.string.common_ok));
            LocalApp.idleUntil(() -> Views.shown(chosen, "Zo Tpl 02") == null);
            templateDialogShows(open(patient.getId()), "Zo Tpl 01");
            assertNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Zo Tpl 02"));
        }
    }

    @Test
    public void unknownPatientClosesThePage() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009002", "secret02");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            PatientDetailPlusActivity screen = open(424242);
            LocalApp.idleUntil(screen::isFinishing);
        }
    }
}
