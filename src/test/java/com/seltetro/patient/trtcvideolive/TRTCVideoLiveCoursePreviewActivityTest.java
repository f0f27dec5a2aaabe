package com.seltetro.patient.trtcvideolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.bff.module.live.CourseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Courseware preview: choosing it for a live opens the create screen with its slides registered. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class TRTCVideoLiveCoursePreviewActivityTest {

    @Test
    public void chosenCoursewareStartsANewLiveWithItsSlides() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13800008" + "07", "secret07");
            CourseBean course = new CourseBean();
            course.setPptName("Slides");
            course.setPptUid("ppt-1");
            course.setPptImages(Arrays.asList("https://img.example/1.jpg", "https://img.example/2.jpg"));
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            TRTCVideoLiveCoursePreviewActivity.start(caller, "p1", "c1", course, true);
            Activity preview = Robolectric.buildActivity(TRTCVideoLiveCoursePreviewActivity.class,
                    shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
            assertEquals("Slides", ((TextView) preview.findViewById(R.id.tv_h_top_title)).getText().toString());

            preview.findViewById(R.id.tv_h_top_right_btn).performClick();
            Intent create = shadowOf(preview).getNextStartedActivityForResult().intent;
            assertEquals(TRTCEditVideoLiveActivity.class.getName(), create.getComponent().getClassName());
            assertEquals("p1", create.getStringExtra("KEY_PROJECT_ID"));

            Activity editor = Robolectric.buildActivity(TRTCEditVideoLiveActivity.class, create).setup().get();
            TextView tips = editor.findViewById(R.id.error_tips);
            LocalApp.idleUntil(() -> "该PPT转码成功".contentEquals(tips.getText()));
            assertEquals("Slides", ((TextView) editor.findViewById(com.obleren.R.id.title)).getText().toString());
            assertFalse(editor.findViewById(R.id.save).isEnabled());
        }
    }
}
