package com.seltetro.patient.recordlist.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.record.content.PictureContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Editing a picture record from its card: the server's photos load, one is removed, the rest go back with the title. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // room for the photo grid under the title bar
public class EditPictureRecordActivityTest {

    @Test
    public void removingAPhotoHandsBackTheOthers() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007081", "secret81");
            JSONObject patient = new JSONObject();
            patient.put("name", "Picture patient");
            int patientId = Seeds.patientId(patient);
            PictureContent photos = new PictureContent("X-ray", Arrays.asList(
                    new PictureContent.ContentValueBean("chest.jpg", 1), new PictureContent.ContentValueBean("hand.jpg", 1)));
            HttpClient.getPatientContentService().savePictureContent(patientId, photos.getUid(), photos)
                    .lift(new HttpResponseListOperator<>()).toBlocking().first();

            Intent card = new Intent(RuntimeEnvironment.getApplication(), EditPictureRecordActivity.class)
                    .putExtra("KEY_CONTENT_UID", photos.getUid()).putExtra("KEY_RECORD_UID", photos.getUid())
                    .putExtra("KEY_PATIENT_ID", String.valueOf(patientId));
            Activity editor = Robolectric.buildActivity(EditPictureRecordActivity.class, card).setup().get();
            RecyclerView grid = editor.findViewById(R.id.image_grid);
            LocalApp.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return grid.getChildCount() >= 2;
            });
            grid.getChildAt(0).findViewById(R.id.iv_del).performClick();
            editor.findViewById(R.id.title_bar_right_text).performClick();
            LocalApp.idleUntil(editor::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
            Intent result = shadowOf(editor).getResultIntent();
            assertEquals(photos.getUid(), result.getStringExtra("KEY_RECORD_UID"));
            PictureContent kept = result.getParcelableExtra("picture_content");
            assertEquals("X-ray", kept.getTitle());
            assertEquals(1, kept.getContentValue().size());
            assertTrue(kept.getFileUploadedUrlSet().containsAll(kept.getFileUrlSet())); // no upload needed again
        }
    }

    @Test
    public void backWithNewPhotosAsksBeforeLeaving() {
        Intent taken = new Intent(RuntimeEnvironment.getApplication(), EditPictureRecordActivity.class)
                .putStringArrayListExtra("extra_result_camera_path", new ArrayList<>(Arrays.asList("chest.jpg")));
        Activity editor = Robolectric.buildActivity(EditPictureRecordActivity.class, taken).setup().get();
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing()); // the save dialog waits for the user's choice
    }
}
