package com.welveza.followup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** A recorded voice note goes through the upload service and comes back as a voice message in the chat. */
@RunWith(RobolectricTestRunner.class)
public class UploadVoiceServiceTest {

    @Test
    public void recordedVoiceIsUploadedAndSentIntoTheChat() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000506", "secret06");
            File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note506.amr");
            try (FileOutputStream out = new FileOutputStream(voice)) {
                out.write("#!AMR\n0123456789".getBytes("UTF-8"));
            }
            List<Integer> reports = upload(voice, "506", "key506");
            LocalApp.idleUntil(() -> reports.size() == 2);
            assertEquals(UploadVoiceService.UPLOAD_VOICE_START, (int) reports.get(0));
            assertEquals(UploadVoiceService.UPLOAD_VOICE_SUCCESS, (int) reports.get(1));

            FollowupChatPlusActivity chat = Seeds.chat("506", "key506", null);
            ListView list = chat.findViewById(R.id.access_list);
            LocalApp.idleUntil(() -> hasVoice(list.getAdapter()));
        }
    }

    @Test
    public void aRecordingThatCannotBeUploadedEndsInAFailureReport() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000507", "secret07");
            // the recorder left no file behind
            File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note507.amr");
            List<Integer> reports = upload(voice, "507", "key507");
            LocalApp.idleUntil(() -> reports.size() == 2);
            assertEquals(UploadVoiceService.UPLOAD_VOICE_START, (int) reports.get(0));
            assertEquals(UploadVoiceService.UPLOAD_VOICE_FAILED, (int) reports.get(1));
        }
    }

    /** Starts the service with the extras the chat's recorder hands over when a recording ends; returns what it reports. */
    private static List<Integer> upload(File voice, String patientId, String messageKey) {
        List<Integer> reports = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadVoiceService.class);
        intent.putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reports.add(msg.what);
            }
        }));
        intent.putExtra("patientId", patientId);
        intent.putExtra("followupMessageKey", messageKey);
        intent.putExtra("path", voice.getAbsolutePath());
        intent.putExtra("duration", "7");
        Robolectric.buildService(UploadVoiceService.class, intent).create().startCommand(0, 1);
        return reports;
    }

    private static boolean hasVoice(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatItem && ((ChatItem) item).getAudio() != null) {
                return true;
            }
        }
        return false;
    }
}
