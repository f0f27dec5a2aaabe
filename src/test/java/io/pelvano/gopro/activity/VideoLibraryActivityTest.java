package io.pelvano.gopro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.drarorel.usercenter.utils.UserInfoSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import io.pelvano.gopro.R;
import io.pelvano.gopro.VideoUpload.RecordVideoDao;
import io.pelvano.gopro.VideoUpload.VideoModel;
import io.pelvano.gopro.VideoUpload.VideoUploadUtils;
import io.pelvano.gopro.videoUtil.VideoUtils;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryActivityTest {

    private RecordVideoDao dao;

    @Before
    public void signedIn() {
        UserInfoSharedPreference.saveSession(RuntimeEnvironment.getApplication(), 33, "token-33", "13800000033", "pw");
        dao = new RecordVideoDao(RuntimeEnvironment.getApplication());
    }

    private File video(String name, int status, String pptId) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        dao.insert(new VideoModel().setUrl(file.getPath()).setPptId(pptId).setTitle(name).setUserId(33)
                .setStatus(status).setCreateTime(System.currentTimeMillis()).setSource("p1"));
        return file;
    }

    @Test
    public void waitingListShowsFailedUploadAndPlaysIt() throws Exception {
        File failed = video("failed.mp4", VideoModel.VIDEO_STATUS_UPLOAD_FAILED, "ppt-1");
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        VideoUtils.goVideoLibrary(from, "{\"pptListUrl\":\"http://127.0.0.1:18126/ppt\","
                + "\"uploadedVideoListUrl\":\"http://127.0.0.1:18126/videos\",\"pptUidList\":[\"ppt-1\"]}");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(VideoLibraryActivity.class.getName(), intent.getComponent().getClassName());

        VideoLibraryActivity library = Robolectric.buildActivity(VideoLibraryActivity.class, intent).setup().get();
        library.findViewById(R.id.tab_wait).performClick();
        ListView list = library.findViewById(R.id.video_listview);
        LocalApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, library.findViewById(R.id.wait_remind).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(library).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        library.findViewById(R.id.right_btn).performClick(); // the help page of the recording states
        assertEquals(StateDescActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());

        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals(failed.getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    @Test
    public void contextSelectLeavesOutAnotherUsersVideos() throws Exception {
        File own = video("own.mp4", VideoModel.VIDEO_STATUS_UPLOAD_FAILED, "ppt-3");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "colleague.mp4");
        file.createNewFile();
        dao.insert(new VideoModel().setUrl(file.getPath()).setPptId("ppt-3").setTitle("colleague.mp4").setUserId(34)
                .setStatus(VideoModel.VIDEO_STATUS_UPLOAD_FAILED).setCreateTime(System.currentTimeMillis()).setSource("p1"));

        List<VideoModel>[] lists = dao.select(null, Arrays.asList("ppt-3"), "p1", "task-3", "TASK");
        assertEquals(1, lists[1].size());
        assertEquals(own.getPath(), lists[1].get(0).getUrl());
    }

    @Test
    public void projectRemindCountsOnlyTheUsersFailedUploads() throws Exception {
        video("failed-5.mp4", VideoModel.VIDEO_STATUS_UPLOAD_FAILED, "ppt-5");
        video("draft-5.mp4", VideoModel.VIDEO_STATUS_DRAFT, "ppt-6");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "colleague-5.mp4");
        file.createNewFile();
        dao.insert(new VideoModel().setUrl(file.getPath()).setPptId("ppt-6").setTitle("colleague-5.mp4").setUserId(34)
                .setStatus(VideoModel.VIDEO_STATUS_UPLOAD_FAILED).setCreateTime(System.currentTimeMillis()).setSource("p1"));

        assertEquals(1, VideoUploadUtils.getVideoRemind(RuntimeEnvironment.getApplication(), "p1", Arrays.asList("ppt-5")));
    }

    @Test
    public void waitListLinkOpensTheLibraryWithoutAPptList() throws Exception {
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        VideoLibraryActivity.goWaitList(from); // no library screen is open yet, so a new one starts
        Intent intent = shadowOf(from).getNextStartedActivity();

        VideoLibraryActivity library = Robolectric.buildActivity(VideoLibraryActivity.class, intent).setup().get();
        assertFalse(library.isFinishing());
    }

    @Test
    public void selectSortsDraftsAndDropsFinishedUploads() throws Exception {
        video("draft.mp4", VideoModel.VIDEO_STATUS_DRAFT, "ppt-2");
        File done = video("done.mp4", VideoModel.VIDEO_STATUS_UPLOAD_SUCESS, "ppt-2");
        video("other-project.mp4", VideoModel.VIDEO_STATUS_UPLOAD_FAILED, "ppt-9");

        List<VideoModel>[] lists = dao.select(null, Arrays.asList("ppt-2"), "p2", null, null);
        assertEquals(1, lists[0].size());
        assertEquals("draft.mp4", lists[0].get(0).getTitle());
        assertEquals(0, lists[1].size());
        assertFalse(done.exists());
        assertEquals(0, dao.select(null, Arrays.asList("ppt-2"), "p2", null, null)[1].size());
    }

    @Test
    public void uploadedListPageIsToldItIsVisibleAgainWhenTheUserComesBack() throws Exception {
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        VideoUtils.goVideoLibrary(from, "{\"pptListUrl\":\"http://127.0.0.1:18126/ppt\","
                + "\"uploadedVideoListUrl\":\"http://127.0.0.1:18126/videos\",\"pptUidList\":[\"ppt-1\"]}");
        ActivityController<VideoLibraryActivity> library = Robolectric.buildActivity(VideoLibraryActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        WebView web = Views.first(library.get().findViewById(R.id.pages), WebView.class);

        library.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.dispatchEvent(new CustomEvent(\"xslvisibilitychange\",{detail:false}))", shadowOf(web).getLastEvaluatedJavascript());
        library.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.dispatchEvent(new CustomEvent(\"xslvisibilitychange\",{detail:true}))", shadowOf(web).getLastEvaluatedJavascript());
    }
}
