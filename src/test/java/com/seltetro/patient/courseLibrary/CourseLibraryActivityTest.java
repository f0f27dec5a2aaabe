package com.seltetro.patient.courseLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;

import com.seltetro.patient.trtcvideolive.TRTCVideoLiveCoursePreviewActivity;
import com.welveza.bff.module.live.CourseBean;
import com.welveza.mediaX.MediaXPickerActivity;
import com.seltetro.patient.videoLive.EditVideoLiveActivity;
import com.seltetro.patient.videoLive.MyVideoLiveActivity;
import com.seltetro.patient.videoLive.VideoLiveCoursePreviewActivity;
import com.seltetro.patient.videoLive.VideoLiveDetailActivity;

import io.pelvano.gopro.CourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;

/** The course library as the "courseware library" sheet opens it: the project's courses, to record over. */
@RunWith(RobolectricTestRunner.class)
public class CourseLibraryActivityTest {

    private static ListView open(String projectId) {
        return Seeds.opened(CourseLibraryActivity.class, caller -> CourseLibraryActivity.start(caller, projectId, "c1", "9"))
                .findViewById(R.id.course_list);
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

    @Test
    public void generatedCourseThatALiveShowsIsNotDeleted() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13710060" + "04", "secret04"));
            app.backend().seed(user, "courseware", "{\"pptUid\":\"cw-2\",\"coursewareId\":\"cw-2\",\"pptName\":\"Used\",\"projectUid\":\"p-u\","
                    + "\"templatePptUid\":\"tpl\",\"patientIds\":[\"5\"],\"pptImages\":[\"https://img.example/u.png\"]}");
            app.backend().seed(user, "courseTemplate", "{\"pptUid\":\"tpl\",\"pptName\":\"Case\",\"projectUid\":\"p-u\"}");
            com.welveza.bff.module.live.LiveDetail room = new com.welveza.bff.module.live.LiveDetail();
            room.setRoomName("Ward round");
            room.setDocuments(java.util.Collections.singletonList(new com.welveza.bff.module.live.LiveDocumentBean("Used", "cw-2")));
            com.welveza.bff.network.BFFHttpClient.getLiveService(RuntimeEnvironment.getApplication()).liveCreate(room).toBlocking().first();
            ListView list = open("p-u");
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 2);
            list.getAdapter().getView(1, null, list).findViewById(R.id.more).performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            LocalApp.idleUntil(() -> Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已用于直播「Ward round」，不能删除") != null);
            assertEquals(1, app.backend().stored(user, "courseware").size());
        }
    }

    @Test
    public void recycledRowDropsTheReviewTagOfTheCourseBefore() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13700060005", "secret05"));
            app.backend().seed(user, "courseUpload", "{\"pptUid\":\"up-2\",\"pptName\":\"New\",\"projectUid\":\"p-r\","
                    + "\"reviewResult\":{\"status\":\"\"}}");
            app.backend().seed(user, "courseUpload", "{\"pptUid\":\"up-1\",\"pptName\":\"Rejected\",\"projectUid\":\"p-r\","
                    + "\"reviewResult\":{\"status\":\"REVIEW_FAILED\",\"rejectReason\":\"Blurry\"}}");
            ListView list = open("p-r"); // the newest first: the rejected course, then the new one
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 3);
            View row = list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list);
            assertEquals(View.GONE, row.findViewById(R.id.status).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.status_tips_view).getVisibility());
        }
    }

    /** Signs in and seeds the project's courses; answers the user id. */
    private static String seedCourses(LocalApp app, String mobile) throws Exception {
        String user = String.valueOf(app.signIn(mobile, "secret" + mobile.substring(9)));
        app.backend().seed(user, "coursePreset", "{\"pptUid\":\"ppt-e\",\"pptName\":\"Empty\",\"projectUid\":\"p-l\",\"pptImages\":[]}");
        app.backend().seed(user, "coursePreset", "{\"pptUid\":\"ppt-l\",\"pptName\":\"Stroke\",\"projectUid\":\"p-l\","
                + "\"pptImages\":[\"https://img.example/s1.png\"]}");
        return user;
    }

    /** Picks in the editor's date and time picker (once the live config has come) the day so many days from today, at the time it opens on. */
    private static void pick(Activity editor, int field, int days) throws Exception {
        LocalApp.idleUntil(() -> {
            editor.findViewById(field).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && Views.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class) != null;
        });
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        Views.first(picker, DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Views.withText(picker, "确定").performClick();
    }

    /** The course library that a live flow started from the given screen, once it lists the two courses (rows 1 and 2, newest first). */
    private static ListView library(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        LocalApp.idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        ListView list = Robolectric.buildActivity(CourseLibraryActivity.class, next[0]).setup().get().findViewById(R.id.course_list);
        LocalApp.idleUntil(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void ccLiveTakesOnlyACourseThatPassesTheRecordingCheckAndIsListedOnceSavedUntilCancelled() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = seedCourses(app, "13710030" + "01");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            MyVideoLiveActivity.start(caller, "p-l");
            Intent livesIntent = shadowOf(caller).getNextStartedActivity();
            Activity lives = Robolectric.buildActivity(MyVideoLiveActivity.class, livesIntent).setup().get();
            lives.findViewById(R.id.create_video_live).performClick();
            ListView list = library(lives);
            Activity libraryScreen = (Activity) list.getContext();

            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // no slides: refused with the reason
            LocalApp.idleUntil(() -> "该课件没有可录制的页面".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(null, shadowOf(libraryScreen).getNextStartedActivity());

            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            Intent[] preview = new Intent[1];
            LocalApp.idleUntil(() -> (preview[0] = shadowOf(libraryScreen).getNextStartedActivity()) != null);
            assertEquals(VideoLiveCoursePreviewActivity.class.getName(), preview[0].getComponent().getClassName());
            Activity previewScreen = Robolectric.buildActivity(VideoLiveCoursePreviewActivity.class, preview[0]).setup().get();
            previewScreen.findViewById(R.id.tv_h_top_right_btn).performClick();
            Intent edit = shadowOf(previewScreen).getNextStartedActivity();
            assertEquals(EditVideoLiveActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals("p-l", edit.getStringExtra("KEY_PROJECT_ID"));

            // created from tomorrow to the day after, the course is listed, opens its detail there and is cancelled
            Activity editor = Robolectric.buildActivity(EditVideoLiveActivity.class, edit).setup().get();
            pick(editor, R.id.start_time, 1);
            pick(editor, R.id.end_time, 2);
            editor.findViewById(R.id.save).performClick();
            LocalApp.idleUntil(editor::isFinishing);
            Activity listed = Robolectric.buildActivity(MyVideoLiveActivity.class, livesIntent).setup().get();
            LocalApp.idleUntil(() -> Views.shown(listed, "Stroke") != null);
            String start = ((android.widget.TextView) editor.findViewById(R.id.start_time)).getText().toString();
            assertNotNull(Views.shown(listed, start)); // at the time it was set for
            Views.row(listed, "Stroke").performClick();
            Intent detail = shadowOf(listed).getNextStartedActivity();
            assertEquals(VideoLiveDetailActivity.class.getName(), detail.getComponent().getClassName());
            Activity detailScreen = Robolectric.buildActivity(VideoLiveDetailActivity.class, detail).setup().get();
            LocalApp.idleUntil(() -> Views.shown(detailScreen, "Stroke") != null);
            detailScreen.findViewById(R.id.cancel_live).performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
            LocalApp.idleUntil(detailScreen::isFinishing);
            assertEquals(0, app.backend().stored(user, "liveCourse").get(0).getAsJsonObject("flowStatus").get("value").getAsInt());
        }
    }

    @Test
    public void speakerPhotoPickedAndUploadedIsSavedWithTheCourse() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = seedCourses(app, "13710030" + "03");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                    "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "speaker.png");
            try (OutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            CourseBean course = new CourseBean();
            course.setPptUid("ppt-l");
            course.setPptName("Stroke");
            course.setPptImages(Collections.singletonList("https://img.example/s1.png"));
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            EditVideoLiveActivity.start(caller, "p-l", "c1", course);
            Activity editor = Robolectric.buildActivity(EditVideoLiveActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
            pick(editor, R.id.start_time, 1);
            pick(editor, R.id.end_time, 2);

            // the speaker's photo, from the media picker and the system's chooser it opens
            editor.findViewById(R.id.speak_image).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult choose = shadowOf(editor).getNextStartedActivityForResult();
            Activity picker = Robolectric.buildActivity(MediaXPickerActivity.class, choose.intent).setup().get();
            Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
            shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            LocalApp.idleUntil(picker::isFinishing);
            shadowOf(editor).receiveResult(choose.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            // once the upload is through, saving takes the course with the photo
            LocalApp.idleUntil(() -> {
                ShadowToast.reset();
                editor.findViewById(R.id.save).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return !"主讲人照片正在上传，请稍后".equals(ShadowToast.getTextOfLatestToast());
            });
            LocalApp.idleUntil(editor::isFinishing);
            String speaker = app.backend().stored(user, "liveCourse").get(0).get("speakerImage").getAsString();
            assertTrue(speaker, speaker.contains("xrtc.live.image/"));
        }
    }

    @Test
    public void trtcLiveOpensThePreviewWithoutTheCheck() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            seedCourses(app, "13710030" + "02");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            CourseLibraryActivity.createVideoLive(caller, "p-l", "c1", "", "TRTC");
            ListView list = library(caller);
            list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
            Intent preview = shadowOf((Activity) list.getContext()).getNextStartedActivity();
            assertEquals(TRTCVideoLiveCoursePreviewActivity.class.getName(), preview.getComponent().getClassName());
        }
    }
}
