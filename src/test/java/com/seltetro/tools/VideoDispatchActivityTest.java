package com.seltetro.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarorel.dossier.activity.VideoRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Recording a video for a caller: the recorder's answer is handed back (native) or sent to JS. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class VideoDispatchActivityTest {

    private static Intent dispatch(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoDispatchActivity.class)
                .putExtra(VideoDispatchActivity.KEY_ACTION_TYPE, type).putExtra("video_duration_limit", 15000);
    }

    @Test
    public void nativeRecordingHandsTheRecordersResultBack() {
        Activity activity = Robolectric.buildActivity(VideoDispatchActivity.class, dispatch(1)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent recorder = shadow.getNextStartedActivityForResult().intent;
        assertEquals(VideoRecordActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals(15000, recorder.getIntExtra("video_duration_limit", 0));

        Intent data = new Intent().putExtra(VideoDispatchActivity.KEY_VIDEO_TITLE, "t");
        shadow.receiveResult(recorder, Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("t", shadow.getResultIntent().getStringExtra(VideoDispatchActivity.KEY_VIDEO_TITLE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenOpensNoSecondRecorder() {
        ActivityController<VideoDispatchActivity> controller = Robolectric.buildActivity(VideoDispatchActivity.class, dispatch(1)).setup();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void reactNativeRecordingWithoutVideoJustCloses() {
        Activity activity = Robolectric.buildActivity(VideoDispatchActivity.class, dispatch(2)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
