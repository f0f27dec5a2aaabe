package com.welveza.patient.patientNote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.obleren.xDesign.textInputLayout.XSLTextInputLayout;
import com.welveza.baseService.HttpClient;
import com.welveza.patient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class PatientNoteActivityTest {

    private static int patient() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
        return Seeds.patient(new JSONObject().fluentPut("name", "Zhou Jiu")).getId();
    }

    private static PatientNoteActivity open(int patientId, String dataUid) {
        Activity journey = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        PatientNoteActivity.start(journey, patientId, null, dataUid, dataUid == null);
        return Robolectric.buildActivity(PatientNoteActivity.class, shadowOf(journey).getNextStartedActivity()).setup().get();
    }

    private static EditText complaint(Activity screen) {
        return ((XSLTextInputLayout) screen.findViewById(R.id.tet_note_chiefComplaint_layout)).getEditText();
    }

    private static JSONArray records(int patientId) {
        return HttpClient.getPatientContentService(RuntimeEnvironment.getApplication())
                .getRecordListJson(patientId, 0, 20, null, null).toBlocking().first().getData();
    }

    @Test
    public void newNoteIsSavedThenOpensForEditingAndReleasesItsLock() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009021", "secret21");
            int patientId = patient();
            PatientNoteActivity note = open(patientId, null);
            complaint(note).setText("Headache for three days");
            ((TopBarView) note.findViewById(R.id.noteTitleBar)).getSaveView().performClick();
            LocalApp.idleUntil(note::isFinishing);

            JSONArray stored = records(patientId);
            assertEquals(1, stored.size());
            JSONObject value = stored.getJSONObject(0).getJSONObject("contentValue");
            assertEquals("首诊", value.getString("visitStatus"));
            assertEquals("Headache for three days", value.getString("selfReport"));

            PatientNoteActivity edit = open(patientId, stored.getJSONObject(0).getString("uid"));
            LocalApp.idleUntil(() -> "Headache for three days".contentEquals(complaint(edit).getText()));
            assertTrue(complaint(edit).isEnabled());
            PatientNoteActivity meanwhile = open(patientId, stored.getJSONObject(0).getString("uid")); // read-only while edit holds the lock
            LocalApp.idleUntil(() -> "Headache for three days".contentEquals(complaint(meanwhile).getText()));
            assertFalse(complaint(meanwhile).isEnabled());
            edit.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(edit.isFinishing());
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    edit.getString(R.string.p_exit_alert_left)).performClick();
            LocalApp.idleUntil(edit::isFinishing);

            PatientNoteActivity again = open(patientId, stored.getJSONObject(0).getString("uid")); // the lock was freed
            LocalApp.idleUntil(() -> "Headache for three days".contentEquals(complaint(again).getText()));
            assertTrue(complaint(again).isEnabled());
        }
    }

    @Test
    public void aNoteThatCannotBeLoadedSaysSo() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009022", "secret22");
            open(patient(), "note-gone");
            LocalApp.idleUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
