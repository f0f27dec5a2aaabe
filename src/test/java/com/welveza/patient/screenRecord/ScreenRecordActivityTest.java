package com.welveza.patient.screenRecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.baseService.model.patient.CaseHistorySummaryBean;
import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.patient.patientNote.PatientNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordActivityTest {

    private static View shown(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return Views.withText(root, text);
    }

    @Test
    public void recordsOfThePatientAreListedAndOpen() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009061", "secret61");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            AtomicReference<Patient> patient = new AtomicReference<>();
            PatientTools.savePatient(RuntimeEnvironment.getApplication(), new JSONObject().fluentPut("name", "Yang Ba"))
                    .subscribe(patient::set);
            LocalApp.idleUntil(() -> patient.get() != null);
            CaseHistorySummaryBean value = new CaseHistorySummaryBean();
            value.setVisitStatus("复诊");
            value.setVisitTime("2026-12-02");
            CaseNoteRecord note = new CaseNoteRecord();
            note.setUid("note-61");
            note.setContentValue(value);
            AtomicReference<String> saved = new AtomicReference<>();
            PatientContentTools.savePatientNote(RuntimeEnvironment.getApplication(), String.valueOf(patient.get().getId()), note)
                    .subscribe(saved::set);
            LocalApp.idleUntil(() -> saved.get() != null);

            Activity journey = Robolectric.buildActivity(StateDescActivity.class).setup().get();
            ScreenRecordActivity.start(journey, String.valueOf(patient.get().getId()), "Yang Ba", null, null, null, "desc");
            ScreenRecordActivity screen = Robolectric.buildActivity(ScreenRecordActivity.class,
                    shadowOf(journey).getNextStartedActivity()).setup().get();
            LocalApp.idleUntil(() -> shown(screen, "复诊") != null);
            View row = shown(screen, "复诊");
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(PatientNoteActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("note-61", next.getStringExtra("data_uid"));
        }
    }
}
