package com.seltetro.patient.recordlist.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.welveza.xslaudiolib.SpeexEncoder;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** An audio record's player: plays the record's voice file after its download, and its menu renames or deletes the record. */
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

    private static int icon(PlayAudioActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.play_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playDownloadsTheRecordedVoiceFileThenPlaysItToTheEnd() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710020001", "secret01");
            File recorded = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit.spx");
            SpeexEncoder encoder = new SpeexEncoder(recorded.getPath());
            short[] pcm = new short[8000]; // one second at 8000 Hz
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) (8000 * Math.sin(i / 10.0));
            }
            encoder.putData(pcm, pcm.length);
            encoder.run(); // not recording: writes what is queued, then ends

            // as the case-history row opens its audio
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO");
            String url = LocalApp.upload(recorded, "content.casehistory.file").getSaveUrl();
            File local = new File(IOUtils.getLocalFilePath(url));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayAudioActivity.class)
                    .putExtra("local_file_path", local.getPath())
                    .putExtra("remote_file_url", AppUrls.getRedirectUrl(RuntimeEnvironment.getApplication(), url, "content.casehistory.file"))
                    .putExtra("local_file_name", "初诊 2026-12-18").putExtra("audio_record", "au3")
                    .putExtra("KEY_PATIENT_ID", 5).putExtra("showMenu", false);
            PlayAudioActivity player = Robolectric.buildActivity(PlayAudioActivity.class, intent).setup().get();
            assertEquals(View.GONE, player.findViewById(R.id.menu).getVisibility());
            player.findViewById(R.id.play_button).performClick(); // not on disk yet: downloaded first
            LocalApp.idleUntil(() -> local.length() == recorded.length() && icon(player) == R.drawable.playbtn);
            assertArrayEquals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(local.toPath()));

            player.findViewById(R.id.play_button).performClick(); // now played from disk
            assertEquals(R.drawable.stopbtn, icon(player));
            LocalApp.idleUntil(() -> icon(player) == R.drawable.playbtn); // the decoder reached the end
        }
    }

    @Test
    public void fileTheServerLacksIsReportedAndNothingIsKept() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710020003", "secret03");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO");
            String url = "content.casehistory.file/gone/visit.spx";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayAudioActivity.class)
                    .putExtra("local_file_path", IOUtils.getLocalFilePath(url))
                    .putExtra("remote_file_url", AppUrls.getRedirectUrl(RuntimeEnvironment.getApplication(), url, "content.casehistory.file"));
            PlayAudioActivity player = Robolectric.buildActivity(PlayAudioActivity.class, intent).setup().get();
            player.findViewById(R.id.play_button).performClick();
            LocalApp.idleUntil(() -> player.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(IOUtils.getLocalFilePath(url)).exists());
            assertEquals(R.drawable.playbtn, icon(player));
        }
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
