package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.XSLVideo;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.tools.VideoDispatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Recording a video, as far as Robolectric's camera, recorder and player shadows go: the clip count
 * and duration limits from the caller's extras, and the name dialog that hands the clips back.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    @Before
    public void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH, 2, 2, 1048576, 30, 640, 480, 3, 96000, 1, 44100));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12850, 0));
    }

    /** Opened as VideoDispatchActivity opens it, with the caller's extras. */
    private static VideoRecordActivity open(int actionType) {
        Intent request = new Intent(RuntimeEnvironment.getApplication(), VideoDispatchActivity.class)
                .putExtra(VideoDispatchActivity.KEY_ACTION_TYPE, actionType)
                .putExtra(VideoRecordActivity.VIDEO_COUNT_LIMIT, 1)
                .putExtra(VideoRecordActivity.VIDEO_DURATION_LIMIT_MILLISECOND, 15000);
        Activity dispatch = Robolectric.buildActivity(VideoDispatchActivity.class, request).setup().get();
        return Robolectric.buildActivity(VideoRecordActivity.class,
                shadowOf(dispatch).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Records one clip, stopped by hand after a second; the player then reads its length. */
    private static void recordClip(VideoRecordActivity screen) throws Exception {
        screen.findViewById(R.id.camera_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(TimeUtil.sec2Time(14), ((TextView) screen.findViewById(R.id.title_camera)).getText().toString());
        screen.findViewById(R.id.camera_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void name(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Views.first(dialog.getWindow().getDecorView(), EditText.class).setText(title);
        Views.withText(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.common_save)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneClipWithinTheLimitsIsNamedAndHandedBack() throws Exception {
        VideoRecordActivity screen = open(1);
        recordClip(screen);
        assertTrue(((TextView) screen.findViewById(R.id.positive)).getText().toString().endsWith("(1)"));

        // the count limit: a second clip does not start
        screen.findViewById(R.id.camera_img).performClick();
        assertEquals(String.format(screen.getString(R.string.video_limit), 1), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.positive).getVisibility());

        screen.findViewById(R.id.positive).performClick();
        name("  ");
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.savefaile_for_empty_name), ShadowToast.getTextOfLatestToast());
        name("Knee exam");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Knee exam", result.getStringExtra("videoTitle"));
        ArrayList<XSLVideo> videos = result.getParcelableArrayListExtra("videoList");
        assertEquals(1, videos.size());
        assertEquals(12, videos.get(0).getRecordTime());
        assertTrue(videos.get(0).getVideoPath().endsWith(".mp4"));
    }

    @Test
    public void fromTheCircleTheNamedClipIsOfferedForPublishing() throws Exception {
        VideoRecordActivity screen = open(2);
        recordClip(screen);
        screen.findViewById(R.id.positive).performClick();
        name("Rounds");
        assertFalse(screen.isFinishing());
        String publish = screen.getResources().getStringArray(R.array.video_publish_operations)[0];
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("publish_dynamic_type", false));
        assertEquals("Rounds", shadowOf(screen).getResultIntent().getStringExtra("videoTitle"));
    }

    @Test
    public void aClipRecordingWhenTheScreenPausesIsKept() throws Exception {
        ActivityController<VideoRecordActivity> controller = Robolectric.buildActivity(VideoRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoRecordActivity.class)).setup();
        VideoRecordActivity screen = controller.get();
        screen.findViewById(R.id.camera_img).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.positive).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.positive)).getText().toString().endsWith("(1)"));
    }
}
