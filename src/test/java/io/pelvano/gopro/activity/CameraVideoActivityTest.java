package io.pelvano.gopro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.obleren.xDesign.scheme.XSLScheme;
import com.seltetro.cooperation.SchemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraVideoActivityTest {

    @Test
    public void recordingLinkAsksTheQuotaFirstAndARefusalKeepsTheCameraClosed() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            UserInfoSharedPreference.saveSession(RuntimeEnvironment.getApplication(), 35, "token-35", "13800000035", "pw");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            SchemeUtils.init(); // as the app start registers its link actions
            Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();

            XSLScheme.go(from, "xsl://videoRecorder/normalRecord?projectId=p1");
            // the local quota answer: recording not enabled for this user in this project
            LocalApp.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertNull(shadowOf(from).getNextStartedActivity());
        }
    }

    /** Signs in, lets the administrators' quota of p1 leave "rest" recordings to this user, and follows the recording link. */
    private static Activity recordWithQuota(LocalApp app, String mobile, int rest) throws Exception {
        long userId = app.signIn(mobile, "secret");
        app.backend().seed(String.valueOf(userId), "videoQuota", "{\"projectId\":\"p1\",\"userId\":" + userId
                + ",\"status\":true,\"statusCode\":200,\"rest\":" + rest + ",\"message\":\"\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300_000, 200_000, 200_000); // 780 MB free
        SchemeUtils.init();
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        XSLScheme.go(from, "xsl://videoRecorder/normalRecord?projectId=p1");
        return from;
    }

    @Test
    public void aUserWithRecordingsLeftGetsTheCamera() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            Activity from = recordWithQuota(app, "13700040005", 1);
            LocalApp.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
            Intent camera = shadowOf(from).getNextStartedActivity();
            assertEquals(CameraVideoActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals("p1", camera.getStringExtra("projectId"));
        }
    }

    @Test
    public void aUsedUpQuotaIsRefused() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            Activity from = recordWithQuota(app, "13700040006", 0);
            LocalApp.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(from.getString(com.drarorel.dossier.R.string.recordvideo_checkvideorecord_false), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(from).getNextStartedActivity());
        }
    }
}
