package com.seltetro.patient.courseLibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;

import io.pelvano.gopro.CourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The course library as the "courseware library" sheet opens it: the project's courses, to record over. */
@RunWith(RobolectricTestRunner.class)
public class CourseLibraryActivityTest {

    private static ListView open(String projectId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CourseLibraryActivity.start(caller, projectId, "c1", "9");
        return Robolectric.buildActivity(CourseLibraryActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get().findViewById(R.id.course_list);
    }

    @Test
    public void presetCourseOpensTheRecorderWithItsSlides() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13700060001", "secret01"));
            app.backend().seed(user, "coursePreset", "{\"pptUid\":\"ppt-a\",\"pptName\":\"Knee care\",\"projectUid\":\"p-c\","
                    + "\"pptImages\":[\"https://img.example/a1.png\"]}");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
            ListView list = open("p-c");
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 2); // the section's header and its course
            View row = list.getAdapter().getView(1, null, list);
            assertEquals(View.GONE, row.findViewById(R.id.more).getVisibility()); // a preset course can't be deleted
            list.performItemClick(row, 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            Intent record = shadowOf((Activity) list.getContext()).getNextStartedActivity();
            assertEquals(CourseActivity.class.getName(), record.getComponent().getClassName());
            assertEquals("ppt-a", record.getStringExtra("pptUid"));
            assertEquals("[\"https://img.example/a1.png\"]", record.getStringExtra("pptImages"));
        }
    }

    @Test
    public void generatedCourseIsDeletedAfterThePreCheckAndTheConfirmation() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13700060002", "secret02"));
            app.backend().seed(user, "courseware", "{\"pptUid\":\"cw-1\",\"coursewareId\":\"cw-1\",\"pptName\":\"Mine\",\"projectUid\":\"p-d\","
                    + "\"templatePptUid\":\"tpl\",\"patientIds\":[\"5\"],\"pptImages\":[\"https://img.example/m.png\"]}");
            app.backend().seed(user, "courseTemplate", "{\"pptUid\":\"tpl\",\"pptName\":\"Case\",\"projectUid\":\"p-d\"}");
            ListView list = open("p-d");
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 2);
            list.getAdapter().getView(1, null, list).findViewById(R.id.more).performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认删除该内容？") != null);
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1); // only the section header is left
        }
    }
}
