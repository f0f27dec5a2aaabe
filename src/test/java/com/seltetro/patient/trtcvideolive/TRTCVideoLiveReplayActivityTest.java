package com.seltetro.patient.trtcvideolive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.network.BFFHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The replays of a finished live: without recordings the host may report the live or create it again. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class TRTCVideoLiveReplayActivityTest {

    @Test
    public void roomWithoutRecordingsOffersReportAndRecreate() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13800008" + "08", "secret08");
            LiveDetail room = new LiveDetail();
            room.setProjectId("p1");
            room.setRoomName("Heart failure update");
            int roomId = BFFHttpClient.getLiveService(RuntimeEnvironment.getApplication()).liveCreate(room)
                    .toBlocking().first().getData().getIntValue("roomId");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            TRTCVideoLiveReplayActivity.start(caller, roomId, "c1", "");
            Activity replay = Robolectric.buildActivity(TRTCVideoLiveReplayActivity.class,
                    shadowOf(caller).getNextStartedActivity()).setup().get();
            LocalApp.idleUntil(() -> Views.withText(replay.getWindow().getDecorView(), "Heart failure update") != null);

            replay.findViewById(R.id.live_apply_review).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), replay.getString(R.string.trtc_live_replay)).performClick();
            Intent report = shadowOf(replay).getNextStartedActivity();
            assertEquals(TRTCLiveReviewActivity.class.getName(), report.getComponent().getClassName());
            assertEquals("Heart failure update", report.getStringExtra("key_room_name"));

            replay.findViewById(R.id.live_recreate).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), replay.getString(R.string.trtc_live_recreate)).performClick();
            Intent[] create = new Intent[1];
            LocalApp.idleUntil(() -> (create[0] = shadowOf(replay).getNextStartedActivity()) != null);
            assertEquals(CourseLibraryActivity.class.getName(), create[0].getComponent().getClassName());
            assertEquals("p1", create[0].getStringExtra("KEY_PROJECT_ID"));
        }
    }
}
