package com.seltetro.patient.courseLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "courseware or video library" sheet that xsl-medclips://videoRecorder/actionSheet opens. */
@RunWith(RobolectricTestRunner.class)
public class ToVideoOrCourseLibraryActivityTest {

    private Activity openSheet() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ToVideoOrCourseLibraryActivity.go(caller, "p1", "c1", "PROJECT", "9");
        Intent sheet = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(ToVideoOrCourseLibraryActivity.class, sheet).setup().get();
    }

    @Test
    public void videoLibraryChoiceOpensItWithTheProjectContext() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        Activity sheet = openSheet();
        sheet.findViewById(R.id.tv_video_library).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent library = shadowOf(sheet).getNextStartedActivity();
        assertEquals(VideoLibraryPlusActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("p1", library.getStringExtra("KEY_PROJECT_ID"));
        assertEquals("PROJECT", library.getStringExtra("key_contextType"));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void courseLibraryChoiceKeepsPatientAndCancelOpensNothing() {
        Activity sheet = openSheet();
        sheet.findViewById(R.id.tv_course_library).performClick();
        Intent courses = shadowOf(sheet).getNextStartedActivity();
        assertEquals(CourseLibraryActivity.class.getName(), courses.getComponent().getClassName());
        assertEquals("9", courses.getStringExtra("KEY_PATIENT_ID"));

        Activity other = openSheet();
        other.findViewById(R.id.tv_cancel).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }
}
