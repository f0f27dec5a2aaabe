package com.seltetro.patient.trtcvideolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.editInputLayout.XSLEditInputLayout;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.network.BFFHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The replays of a finished live: without recordings the host may report the live or create it again. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class TRTCVideoLiveReplayActivityTest {

    /** A live room of project p1 that the doctor created; its id. */
    private static int room(String name) {
        LiveDetail room = new LiveDetail();
        room.setProjectId("p1");
        room.setRoomName(name);
        return BFFHttpClient.getLiveService(RuntimeEnvironment.getApplication()).liveCreate(room)
                .toBlocking().first().getData().getIntValue("roomId");
    }

    private static Activity open(int roomId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TRTCVideoLiveReplayActivity.start(caller, roomId, "c1", "");
        return Robolectric.buildActivity(TRTCVideoLiveReplayActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void roomWithoutRecordingsOffersReportAndRecreate() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13800008" + "08", "secret08");
            Activity replay = open(room("Heart failure update"));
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

    @Test
    public void reReviewRequestShowsOnTheReplaysAsPendingWithItsReason() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13710080" + "01", "secret01");
            int roomId = room("Diabetes clinic");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            TRTCVideoLiveReplayActivity.start(caller, roomId, "c1", "");
            ActivityController<TRTCVideoLiveReplayActivity> screen =
                    Robolectric.buildActivity(TRTCVideoLiveReplayActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
            TRTCVideoLiveReplayActivity replay = screen.get();
            LocalApp.idleUntil(() -> Views.withText(replay.getWindow().getDecorView(), "Diabetes clinic") != null);

            TRTCLiveReviewActivity.start(replay, roomId, "Diabetes clinic", "p1"); // as the dialog's "申请复审" does
            Activity form = Robolectric.buildActivity(TRTCLiveReviewActivity.class, shadowOf(replay).getNextStartedActivity()).setup().get();
            XSLEditInputLayout input = form.findViewById(R.id.live_apply_input);
            input.setText("");
            assertFalse(form.findViewById(R.id.live_apply_send).isEnabled()); // no reason, no send
            input.setText("Recording stopped early");
            form.findViewById(R.id.live_apply_send).performClick();
            LocalApp.idleUntil(form::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode()); // the replays learn that the request went through

            screen.pause().resume(); // back on the replays, which load again
            TextView reason = replay.findViewById(R.id.tv_live_pending_tips);
            LocalApp.idleUntil(() -> "申请原因：Recording stopped early".contentEquals(reason.getText()));
            assertEquals(View.VISIBLE, replay.findViewById(R.id.live_pending_tips_layout).getVisibility());
            assertEquals(View.GONE, replay.findViewById(R.id.live_error_tips_layout).getVisibility());
            assertNull(Views.shown(replay, replay.getString(R.string.trtc_live_replay_err_tips1))); // the refusal's text stays in its hidden bar
        }
    }

    @Test
    public void reviewedLiveShowsItsTeachingCorrelation() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13710060" + "02", "secret02");
            int roomId = room("Asthma review");
            session.backend().seed("-", "reviewCorrelation", "{\"reviewObjectId\":" + (roomId + 1) + ",\"reviewObjectType\":\"XRTC_LIVE\","
                    + "\"reviewed\":true,\"correlation\":{\"title\":\"Another live's notes\"}}");
            session.backend().seed("-", "reviewCorrelation", "{\"reviewObjectId\":" + roomId + ",\"reviewObjectType\":\"XRTC_LIVE\","
                    + "\"reviewed\":true,\"correlation\":{\"title\":\"Teaching notes\",\"content\":\"Inhaler technique\",\"createTime\":0}}");
            Activity replay = open(roomId);
            android.widget.ListView list = replay.findViewById(R.id.replay_list_view);
            LocalApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Teaching notes", ((android.widget.TextView) Views.withText(row, "Teaching notes")).getText().toString());
        }
    }
}
