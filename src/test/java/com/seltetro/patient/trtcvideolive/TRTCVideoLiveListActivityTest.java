package com.seltetro.patient.trtcvideolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.network.BFFHttpClient;
import com.welveza.bff.network.service.BFFLiveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** My live courses (TRTC): the list of a project, and "create" once the server lets the user create lives. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class TRTCVideoLiveListActivityTest {

    @Test
    public void createOpensCourseLibraryForATrtcLive() throws Exception {
        try (LocalApp ignored = LocalApp.start()) {
            Activity list = Seeds.opened(TRTCVideoLiveListActivity.class, caller -> TRTCVideoLiveListActivity.start(caller, "p1", "c1"));
            list.findViewById(R.id.create_video_live).performClick();
            Intent[] next = new Intent[1];
            LocalApp.idleUntil(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
            assertEquals(CourseLibraryActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals("TRTC", next[0].getStringExtra("KEY_LIVE_TYPE"));
            assertEquals("p1", next[0].getStringExtra("KEY_PROJECT_ID"));
        }
    }

    @Test
    public void createdRoomIsListedAsWaitingThenAsCancelled() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13800008" + "13", "secret13");
            LiveDetail room = new LiveDetail();
            room.setProjectId("p1");
            room.setRoomName("Ward round");
            room.setStartTime(System.currentTimeMillis() + 3_600_000);
            room.setEndTime(System.currentTimeMillis() + 7_200_000);
            BFFLiveService lives = BFFHttpClient.getLiveService(RuntimeEnvironment.getApplication());
            int roomId = lives.liveCreate(room).toBlocking().first().getData().getIntValue("roomId");
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            TRTCVideoLiveListActivity.start(from, "p1", "c1");
            ActivityController<TRTCVideoLiveListActivity> list =
                    Robolectric.buildActivity(TRTCVideoLiveListActivity.class, shadowOf(from).getNextStartedActivity()).setup();
            LocalApp.idleUntil(() -> Views.shown(list.get(), "Ward round") != null);
            assertNotNull(Views.withText(Views.row(list.get(), "Ward round"), "未开始"));

            lives.liveCancel(roomId).toBlocking().first();
            list.pause().resume(); // back on the list, which reloads
            LocalApp.idleUntil(() -> Views.withText(Views.row(list.get(), "Ward round"), "已取消") != null);
        }
    }
}
