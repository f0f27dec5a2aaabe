package com.seltetro.patient.recordlist.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.http.HttpClient;
import com.seltetro.db.RecordDao;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.record.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** An audio record's player: its menu renames the record or deletes it from the patient's records. */
@RunWith(RobolectricTestRunner.class)
public class PlayAudioActivityTest {

    private static void choose(String text) {
        View option = Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        option.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int records() {
        return HttpClient.getPatientContentService().getRecordListJson(5, 0, 20)
                .lift(new HttpResponseListOperator<>()).toBlocking().first().size();
    }

    @Test
    public void renameFromTheMenuKeepsTheNewTitleAndSendsIt() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700050032", "secret32");
            AudioRecord audio = new AudioRecord();
            audio.setContainerId(5);
            audio.setRecordUid("au2");
            audio.setSummary(new AudioRecord.SummaryBean("http://127.0.0.1/a.spx", "Ward round", 12));
            RecordDao.getInstance(RuntimeEnvironment.getApplication()).insert(audio);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayAudioActivity.class)
                    .putExtra("local_file_name", "Ward round").putExtra("audio_record", "au2").putExtra("KEY_PATIENT_ID", 5);
            PlayAudioActivity player = Robolectric.buildActivity(PlayAudioActivity.class, intent).setup().get();
            player.findViewById(R.id.menu).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            choose("Rename");
            Intent next = shadowOf(player).getNextStartedActivity();
            assertEquals(UpdateAudioNameActivity.class.getName(), next.getComponent().getClassName());

            UpdateAudioNameActivity rename = Robolectric.buildActivity(UpdateAudioNameActivity.class, next).setup().get();
            EditText title = rename.findViewById(R.id.update_audio_title);
            assertEquals("Ward round", title.getText().toString());
            title.setText("Night round");
            rename.findViewById(R.id.title_bar_right_text).performClick();
            LocalApp.idleUntil(rename::isFinishing);
            assertEquals("Night round", shadowOf(rename).getResultIntent().getStringExtra("AUDIO_NAME"));
            assertEquals("Night round", ((AudioRecord) RecordDao.getInstance(RuntimeEnvironment.getApplication())
                    .getRecordById("au2")).getSummary().getTitle());
            assertEquals(1, records());
        }
    }

    @Test
    public void deleteFromTheMenuRemovesTheRecord() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13700050031", "secret31"));
            app.backend().seed(userId, "record", "{\"recordUid\":\"au1\",\"containerId\":\"5\",\"templateType\":\"audio\"}");
            assertEquals(1, records());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayAudioActivity.class)
                    .putExtra("local_file_name", "Ward round").putExtra("audio_record", "au1")
                    .putExtra("KEY_PATIENT_ID", 5).putExtra("duration", 12);
            PlayAudioActivity player = Robolectric.buildActivity(PlayAudioActivity.class, intent).setup().get();
            assertEquals("Ward round", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());

            player.findViewById(R.id.menu).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            choose("Delete");
            choose("删除");
            LocalApp.idleUntil(player::isFinishing);
            assertEquals(0, records());
        }
    }
}
