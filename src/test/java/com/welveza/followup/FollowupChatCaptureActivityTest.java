package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.welveza.followup.application.XSLApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app camera previews, takes a shot (the stand-in camera gives an empty one), and offers OK or a retake. */
@RunWith(RobolectricTestRunner.class)
public class FollowupChatCaptureActivityTest {

    @Test
    public void shotSwitchesToOkOrRetakeAndRetakeReturnsToTheShutter() {
        Application application = RuntimeEnvironment.getApplication();
        XSLApplicationLike.init(application);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        FollowupChatCaptureActivity capture = Robolectric.buildActivity(FollowupChatCaptureActivity.class).setup().get();
        SurfaceView surface = capture.findViewById(R.id.followup_chat_surface);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertFalse(capture.isFinishing());

        capture.findViewById(R.id.followup_chat_camera_capture_btn).performClick();
        assertEquals(View.VISIBLE, capture.findViewById(R.id.followup_chat_camera_ok_btn).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.followup_chat_camera_capture_btn).getVisibility());
        assertFalse(surface.isEnabled());

        capture.findViewById(R.id.followup_chat_camera_recapture).performClick();
        assertEquals(View.VISIBLE, capture.findViewById(R.id.followup_chat_camera_capture_btn).getVisibility());
        assertEquals(View.GONE, capture.findViewById(R.id.followup_chat_camera_ok_btn).getVisibility());

        capture.findViewById(R.id.followup_chat_camera_cancel_btn).performClick();
        assertTrue(capture.isFinishing());
    }
}
