package com.seltetro.patient.recordlist.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.VideoPlayingActivity;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.AppUrls;
import com.welveza.cloud.domain.UploadCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** A video record: played after its download from the file store, renamed from its menu. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    private static final byte[] VIDEO = "not really an mp4".getBytes();

    @Test
    public void playDownloadsTheUploadedVideoAndOpensThePlayer() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007021", "secret21");
            File recorded = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit.mp4");
            Files.write(recorded.toPath(), VIDEO);
            UploadCredentials.FileInfo uploaded = LocalApp.upload(recorded, "content.casehistory.file");

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO");
            File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloaded.mp4");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                    .putExtra("showMenu", false)
                    .putExtra("local_file_path", local.getPath())
                    .putExtra("remote_file_url", AppUrls.getRedirectUrl(RuntimeEnvironment.getApplication(),
                            uploaded.getSaveUrl(), "content.casehistory.file"));
            Activity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
            player.findViewById(R.id.play_button).performClick();
            Intent[] playing = new Intent[1];
            LocalApp.idleUntil(() -> (playing[0] = shadowOf(player).getNextStartedActivity()) != null);
            assertEquals(VideoPlayingActivity.class.getName(), playing[0].getComponent().getClassName());
            assertEquals(Uri.parse(local.getPath()), playing[0].getData());
            assertArrayEquals(VIDEO, Files.readAllBytes(local.toPath()));
        }
    }

    @Test
    public void renameFromTheMenuShowsTheNewTitleAndBlankIsRefused() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("video_title", "Ward round").putExtra("video_id", "r-1").putExtra("isFromReactNative", true);
        Activity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        player.findViewById(R.id.menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        Views.withText(menu.getWindow().getDecorView(), "Rename").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent rename = shadowOf(player).getNextStartedActivity();
        assertEquals(UpdateVideoNameActivity.class.getName(), rename.getComponent().getClassName());

        Activity editor = Robolectric.buildActivity(UpdateVideoNameActivity.class, rename).setup().get();
        EditText name = editor.findViewById(R.id.update_audio_title);
        assertEquals("Ward round", name.getText().toString());
        name.setText("  ");
        editor.findViewById(R.id.title_bar_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());

        name.setText("Ward round, day 2");
        editor.findViewById(R.id.title_bar_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        shadowOf(player).receiveResult(rename, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Ward round, day 2", ((TextView) player.findViewById(R.id.video_title)).getText().toString());
    }
}
