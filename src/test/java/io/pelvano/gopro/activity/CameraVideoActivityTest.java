package io.pelvano.gopro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.obleren.xDesign.scheme.XSLScheme;
import com.seltetro.cooperation.SchemeUtils;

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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import io.pelvano.gopro.R;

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
    public void aSimCarrierNamedInChineseStillGetsTheCamera() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                    .setSimOperatorName("中国移动"); // goes out in the carrier header of the quota request
            Activity from = recordWithQuota(app, "13700040007", 1);
            LocalApp.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
            assertEquals(CameraVideoActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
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

    @Test
    public void aTakeKeptOverAPauseCanBeRetakenAndRecorded() throws Exception {
        UserInfoSharedPreference.saveSession(RuntimeEnvironment.getApplication(), 36, "token-36", "13800000036", "pw");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_720P, 2, 2, 1048576, 30, 1280, 720, 3, 96000, 1, 44100));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<CameraVideoActivity> controller = Robolectric.buildActivity(CameraVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraVideoActivity.class).putExtra("projectId", "p1")).setup();
        CameraVideoActivity screen = controller.get();
        TextView stop = screen.findViewById(R.id.stop);

        screen.findViewById(R.id.start).performClick(); // records
        screen.findViewById(R.id.start).performClick(); // stops
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("完成(1)", stop.getText().toString());

        controller.pause().resume(); // the take is kept while the app is away
        stop.performClick();
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重拍").performClick();
        screen.findViewById(R.id.start).performClick();
        assertEquals(View.GONE, stop.getVisibility()); // recording again
    }
}
