package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.xslaudiolib.SpeexDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

/** Voice note: recorded, paused, named and handed back as a Speex file that decodes to the end. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordActivityTest {

    @Test
    public void recordedNoteIsNamedAndHandedBackAsAPlayableFile() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // as the note editor's voice button starts it
        VoiceRecordActivity voice = Robolectric.buildActivity(VoiceRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceRecordActivity.class)).setup().get();
        TextView time = voice.findViewById(R.id.record_time);
        voice.findViewById(R.id.record_start).performClick();
        long end = System.currentTimeMillis() + 10_000;
        while (!time.getText().toString().matches("00:0[1-9]/10:00") && System.currentTimeMillis() < end) {
            Thread.sleep(50); // the recorder's clock is the wall clock; the ticker runs on the main looper's
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:0[1-9]/10:00"));
        voice.findViewById(R.id.record_start).performClick(); // pause: the done button shows
        assertEquals(View.VISIBLE, voice.findViewById(R.id.positive).getVisibility());

        voice.findViewById(R.id.positive).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        findEdit(name.getWindow().getDecorView()).setText("Ward round");
        Views.withText(name.getWindow().getDecorView(), "Save").performClick();
        LocalApp.idleUntil(voice::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
        Intent result = shadowOf(voice).getResultIntent();
        assertEquals("Ward round", result.getStringExtra("audioTitle"));
        assertTrue(result.getIntExtra("audioTime", 0) >= 1);
        File audio = new File(result.getStringExtra("audioFilePath"));
        LocalApp.idleUntil(() -> audio.length() > 80);

        // the player's decoder reads the file to its end
        AtomicBoolean stopped = new AtomicBoolean();
        SpeexDecoder decoder = new SpeexDecoder(audio);
        decoder.setSpeexDecoderListener(new SpeexDecoder.SpeexDecoderListener() {
            public void onDecoderStart() {
            }

            public void onDecoderStopping() {
            }

            public void onDecoderStopped() {
                stopped.set(true);
            }

            public void onDecoderError() {
            }
        });
        decoder.readData();
        assertTrue(stopped.get());
    }

    @Test
    public void backWhileRecordingDiscardsTheNoteWithoutAFailureToast() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceRecordActivity voice = Robolectric.buildActivity(VoiceRecordActivity.class).setup().get();
        voice.findViewById(R.id.record_start).performClick();
        LocalApp.idleUntil(() -> voice.recordStartTime > 0);
        Thread.sleep(1000);
        voice.onBackPressed();
        LocalApp.idleUntil(() -> voice.recordSeconds > 0); // the recorder thread has reported the stop
        assertNotEquals(voice.getString(R.string.followup_record_fail), ShadowToast.getTextOfLatestToast());
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
