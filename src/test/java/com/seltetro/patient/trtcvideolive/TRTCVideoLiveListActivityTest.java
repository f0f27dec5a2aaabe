package com.seltetro.patient.trtcvideolive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.seltetro.patient.courseLibrary.CourseLibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
