package com.seltetro.patient.courseLibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.bff.BFFXDocTool;
import com.welveza.bff.module.xDoc.CourseDetail;
import com.welveza.bff.module.xDoc.CreateCoursewareBean;

import io.pelvano.gopro.CourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** A generated courseware's slides: one deleted, the rest saved, then recorded over. */
@RunWith(RobolectricTestRunner.class)
public class CourseEditActivityTest {

    @Test
    public void deletedSlideIsLeftOutOfTheSavedCoursewareAndTheRecording() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13700060005", "secret05"));
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            app.backend().seed(user, "courseTemplate", "{\"pptUid\":\"tpl-e\",\"pptName\":\"Case\",\"projectUid\":\"p-e\","
                    + "\"pptImages\":[\"https://img.example/e1.png\",\"https://img.example/e2.png\"]}");
            CreateCoursewareBean bean = new CreateCoursewareBean();
            bean.setProjectId("p-e");
            bean.setPptTemplateUid("tpl-e");
            bean.setCoursewareName("Two cases");
            bean.setPatientIds(Collections.singletonList("41"));
            AtomicReference<String> made = new AtomicReference<>();
            BFFXDocTool.pptTransform(RuntimeEnvironment.getApplication(), bean).subscribe(r -> made.set(r.getTaskId()));
            LocalApp.idleUntil(() -> made.get() != null);

            Activity edit = Seeds.opened(CourseEditActivity.class, caller -> CourseEditActivity.start(caller, made.get(), "p-e", "c1", 0, null));
            RecyclerView slides = edit.findViewById(R.id.course_edit_recycler_view);
            LocalApp.idleUntil(() -> slides.getChildCount() == 2);
            slides.getChildAt(0).findViewById(R.id.img_course_delete).performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
            edit.findViewById(io.pelvano.gopro.R.id.next).performClick();
            LocalApp.idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
            Intent record = shadowOf(edit).getNextStartedActivity();
            assertEquals(CourseActivity.class.getName(), record.getComponent().getClassName());
            assertEquals("[\"https://img.example/e2.png\"]", record.getStringExtra("pptImages"));

            AtomicReference<CourseDetail> saved = new AtomicReference<>();
            BFFXDocTool.getCourseDetail(edit, made.get()).subscribe(saved::set);
            LocalApp.idleUntil(() -> saved.get() != null);
            assertEquals(1, saved.get().getImages().size());
            assertEquals("https://img.example/e2.png", saved.get().getImages().get(0).getUrl());
        }
    }

    @Test
    public void withoutSlidesNextAsksToGenerateAgain() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700060006", "secret06");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            CourseEditActivity.start(caller, "no-such", "p-e", "c1", 324, "TRTC");
            Activity edit = Robolectric.buildActivity(CourseEditActivity.class,
                    shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
            assertEquals("选择为直播课件", ((android.widget.TextView) edit.findViewById(io.pelvano.gopro.R.id.next)).getText().toString());
            LocalApp.idleUntil(() -> "not found".equals(ShadowToast.getTextOfLatestToast())); // the detail's failure
            edit.findViewById(io.pelvano.gopro.R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("PPT 页面为空，请重新合成", ShadowToast.getTextOfLatestToast());
        }
    }
}
