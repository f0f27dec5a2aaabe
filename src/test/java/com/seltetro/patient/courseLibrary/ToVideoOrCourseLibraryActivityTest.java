package com.seltetro.patient.courseLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import io.pelvano.gopro.VideoUpload.RecordVideoDao;
import io.pelvano.gopro.VideoUpload.VideoModel;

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
    public void videoLibraryChoiceShowsTheUploadedPageAndTheVideosOfTheProjectsCoursesWaiting() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long userId = app.signIn("13800003340", "secret40");
            // a course of the project (kept by its administrators), and two recordings on the phone not yet uploaded
            app.backend().seed(String.valueOf(userId), "coursePreset", "{\"pptUid\":\"ppt-1\",\"pptName\":\"Intro\",\"projectUid\":\"p1\"}");
            RecordVideoDao videos = new RecordVideoDao(RuntimeEnvironment.getApplication());
            for (String ppt : new String[]{"ppt-1", "ppt-9"}) {
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), ppt + ".mp4");
                file.createNewFile();
                videos.insert(new VideoModel().setUrl(file.getPath()).setPptId(ppt).setTitle(ppt + " talk")
                        .setUserId((int) userId).setStatus(VideoModel.VIDEO_STATUS_DRAFT).setCreateTime(System.currentTimeMillis()));
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO");
            Activity sheet = openSheet();
            sheet.findViewById(R.id.tv_video_library).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(sheet).getNextStartedActivity();
            assertEquals(VideoLibraryPlusActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("p1", open.getStringExtra("KEY_PROJECT_ID"));
            assertEquals("PROJECT", open.getStringExtra("key_contextType"));
            assertTrue(sheet.isFinishing());

            Activity library = Robolectric.buildActivity(VideoLibraryPlusActivity.class, open).setup().get();
            ViewPager pages = library.findViewById(R.id.pages);
            LocalApp.idleUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2);
            // the uploaded tab: its page on the local web port
            WebView uploaded = Views.first(library.getWindow().getDecorView(), WebView.class);
            try (InputStream in = new URL(shadowOf(uploaded).getLastLoadedUrl()).openStream()) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html>"));
            }
            // the two tabs read their words side by side in one row
            View uploadedTab = Views.shown(library, "已上传");
            View waitingTab = Views.shown(library, "待上传");
            assertEquals(uploadedTab.getTop(), waitingTab.getTop());
            assertTrue(uploadedTab.getHeight() > 0 && uploadedTab.getRight() <= waitingTab.getLeft());
            // the waiting tab: the recording of the project's course, not the other one
            Views.tap(library, "待上传");
            ListView waiting = library.findViewById(io.pelvano.gopro.R.id.video_listview);
            LocalApp.idleUntil(() -> waiting.getAdapter() != null && waiting.getAdapter().getCount() == 2);
            assertEquals("ppt-1", ((VideoModel) ((HeaderViewListAdapter) waiting.getAdapter()).getWrappedAdapter().getItem(1)).getPptId());
        }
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

    @Test
    public void videoLibraryThatCannotBeLoadedSaysSo() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800003341", "secret41");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            VideoLibraryPlusActivity.start(caller, "p1", "c1", "PROJECT");
            app.backend().stop(); // the network is gone
            Robolectric.buildActivity(VideoLibraryPlusActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
            LocalApp.idleUntil(() -> ShadowToast.getLatestToast() != null);
        }
    }
}
