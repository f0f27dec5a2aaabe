package io.pelvano.gopro.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.obleren.xDesign.scheme.XSLScheme;
import com.seltetro.cooperation.SchemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
