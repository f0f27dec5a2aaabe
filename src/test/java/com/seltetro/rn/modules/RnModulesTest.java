package com.seltetro.rn.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.IOUtils;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.seltetro.patient.recordlist.audio.PlayAudioActivity;
import com.seltetro.patient.recordlist.video.PlayVideoActivity;
import com.seltetro.tools.VideoDispatchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The JS calls of the cooperation screen's native modules, on the screen that React Native runs in (no JS engine here). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class RnModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext context = new ReactApplicationContext(app);
    private Activity screen;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(screen);
    }

    private Intent next(Class<?> expected) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void audioRecordPlaysFromTheLocalCopyOfItsFile() {
        new XSLAudioPlayModule(context).play(JavaOnlyMap.of("url", "https://files.example/a%2Fvoice.spx", "title", "Visit",
                "recordUid", "r1", "patientId", 5, "duration", "12"), null);
        Intent play = next(PlayAudioActivity.class);
        assertEquals(IOUtils.getLocalFilePath("voice.spx"), play.getStringExtra("local_file_path"));
        assertEquals(5, play.getIntExtra("KEY_PATIENT_ID", 0));
        assertEquals(12, play.getIntExtra("duration", 0));
    }

    @Test
    public void videoRecordAsksForOneClipAndPlayOpensThePlayer() {
        XSLRNVideoModule module = new XSLRNVideoModule(context);
        module.record(JavaOnlyMap.of("limittime", 15));
        Intent record = next(VideoDispatchActivity.class);
        assertEquals(2, record.getIntExtra("action_type", 0));
        assertEquals(15000, record.getIntExtra("video_duration_limit", 0));

        module.play(JavaOnlyMap.of("recordUid", "v1", "summary", JavaOnlyMap.of("url", "https://files.example/v.mp4",
                "screenshotsUrl", "https://files.example/v.jpg", "title", "Clip")));
        Intent play = next(PlayVideoActivity.class);
        assertEquals("v1", play.getStringExtra("video_id"));
    }

    @Test
    public void voiceRecorderViewIsBuiltWithItsControls() {
        ViewManager<?, ?> manager = new MedlipsReactPackage().createViewManagers(context).get(0);
        View view = (View) manager.createView(new ThemedReactContext(context, screen), null, null, null);
        assertNotNull(view.findViewById(R.id.record_start));
        assertNotNull(view.findViewById(R.id.record_time));
    }
}
