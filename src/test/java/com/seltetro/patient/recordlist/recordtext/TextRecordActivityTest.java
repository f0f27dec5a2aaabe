package com.seltetro.patient.recordlist.recordtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.record.TextRecord;
import com.seltetro.patient.model.record.content.TextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The text record editor: save hands the text back, cut at the length limit; delete removes the record on the server. */
@RunWith(RobolectricTestRunner.class)
public class TextRecordActivityTest {

    private static Intent editor(String text, String recordId, int patientId) {
        return new Intent(RuntimeEnvironment.getApplication(), TextRecordActivity.class)
                .putExtra("text_content", text).putExtra("text_id", recordId).putExtra("patient_id", patientId);
    }

    private static int records(int patientId) {
        return HttpClient.getPatientContentService().getRecordListJson(patientId, 0, 20)
                .lift(new HttpResponseListOperator<>()).toBlocking().first().size();
    }

    @Test
    public void saveHandsBackTheTextCutAtTheLimit() {
        Activity screen = Robolectric.buildActivity(TextRecordActivity.class,
                editor(null, null, 0).putExtra("max_length", 10)).setup().get();
        EditText text = screen.findViewById(R.id.edit_text);
        text.setText("   ");
        screen.findViewById(R.id.title_bar_right_text).performClick();
        assertFalse(screen.isFinishing()); // blank: the empty-text tip, nothing handed back

        text.setText("Fever for three days");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fever for ", text.getText().toString());
        screen.findViewById(R.id.title_bar_right_text).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Fever for ", shadowOf(screen).getResultIntent().getStringExtra("text_content"));
    }

    @Test
    public void backWithUnsavedTextAsksBeforeLeaving() {
        Activity screen = Robolectric.buildActivity(TextRecordActivity.class, editor("Cough", null, 0)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("Cough at night");
        shadowOf(Looper.getMainLooper()).idle();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing()); // the save dialog waits for the user's choice
    }

    @Test
    public void deleteRemovesTheRecordOnTheServer() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007031", "secret31");
            JSONObject patient = new JSONObject();
            patient.put("name", "Text patient");
            int patientId = Seeds.patientId(patient);
            TextContent content = new TextContent("Cough at night");
            TextRecord note = new TextRecord(content, "patient");
            HttpClient.getPatientContentService().saveTextContent(patientId, note.getRecordUid(), content)
                    .lift(new HttpResponseListOperator<>()).toBlocking().first();
            assertEquals(1, records(patientId));

            Activity screen = Robolectric.buildActivity(TextRecordActivity.class,
                    editor("Cough at night", note.getRecordUid(), patientId)).setup().get();
            screen.findViewById(R.id.text_delete).performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            LocalApp.idleUntil(screen::isFinishing);
            assertEquals(0, records(patientId));
        }
    }
}
