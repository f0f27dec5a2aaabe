package io.pelvano.gopro.VideoUpload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarorel.dossier.testsupport.LocalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.pelvano.gopro.network.VideoRequestUtils;

/**
 * The course-video upload queue: the lock pre-check, then the signature, the upload to the storage
 * address it names and the save to the course; the finished video leaves the queue and the device.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTaskTest {

    private static VideoModel queued(Application app, String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256 * 1024]);
        }
        VideoModel video = new VideoModel().setUrl(file.getPath()).setPptId("ppt-7").setTitle(name)
                .setUserId(com.obleren.base.utils.UserCenterUtil.getUserId(app))
                .setStatus(VideoModel.VIDEO_STATUS_UPLOAD_FAILED).setCreateTime(file.lastModified())
                .setFileSize(file.length()).setSource("p7").setContextId("project-7").setContextType("BUTTON");
        new RecordVideoDao(app).insert(video);
        return video;
    }

    private static String lock(Application app, VideoModel video, AtomicReference<String> failure) throws Exception {
        AtomicReference<String> owner = new AtomicReference<>();
        VideoRequestUtils.preCheckVideoUpload(app, video, new VideoRequestUtils.CheckCallback<String>() {
            @Override
            public void checkSuccess(String o) {
                owner.set(o);
            }

            @Override
            public void checkFail(String info) {
                failure.set(String.valueOf(info));
            }
        });
        LocalApp.idleUntil(() -> owner.get() != null || failure.get() != null);
        return owner.get();
    }

    /** Records the outcome (1 success, -1 failure) and the progress in percent. */
    private static VideoUploadTask.Callback1 outcome(AtomicInteger done, AtomicInteger progress) {
        return new VideoUploadTask.Callback1() {
            @Override
            public void onProcess(long current, long total) {
                progress.set((int) (current * 100 / total));
            }

            @Override
            public void sucess() {
                done.set(1);
            }

            @Override
            public void failure() {
                done.set(-1);
            }
        };
    }

    @Test
    public void lockedVideoIsSignedUploadedSavedAndLeavesTheQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalApp local = LocalApp.start()) {
            long userId = local.signIn("13800004003", "secret03");
            VideoModel video = queued(app, "lecture.mp4");
            video.setOwner(lock(app, video, new AtomicReference<>()));
            assertNotNull(video.getOwner());

            AtomicInteger done = new AtomicInteger();
            AtomicInteger progress = new AtomicInteger();
            VideoUploadUtils.uploadVideo(app, new File(video.getUrl()), video, outcome(done, progress));
            assertTrue(VideoUploadTasks.isVideoUploading(video.getUrl()));
            LocalApp.idleUntil(() -> done.get() != 0);
            assertEquals(1, done.get());
            assertEquals(100, progress.get());
            assertFalse(VideoUploadTasks.isVideoUploading(video.getUrl()));
            assertFalse(new File(video.getUrl()).exists());
            List<VideoModel>[] rows = new RecordVideoDao(app).select(null, Arrays.asList("ppt-7"), "p7", null, null);
            assertEquals(0, rows[0].size() + rows[1].size() + rows[2].size());
            // the back end keeps the upload under the title, course and project that its signature request named
            com.google.gson.JsonObject kept = local.backend().stored(String.valueOf(userId), "video").get(0);
            assertEquals(video.getVid(), kept.get("vid").getAsString());
            assertEquals(Arrays.asList("lecture.mp4", "ppt-7", "project-7", "BUTTON"), Arrays.asList(kept.get("title").getAsString(),
                    kept.get("pptUid").getAsString(), kept.get("contextId").getAsString(), kept.get("contextType").getAsString()));
        }
    }

    @Test
    public void videoAlreadyUploadedIsReportedDoneAndNotSentAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalApp local = LocalApp.start()) {
            long userId = local.signIn("13800004005", "secret05");
            VideoModel video = queued(app, "finished.mp4").setStatus(VideoModel.VIDEO_STATUS_UPLOAD_SUCESS);
            AtomicInteger successes = new AtomicInteger();
            AtomicInteger failures = new AtomicInteger();
            VideoUploadUtils.uploadVideo(app, new File(video.getUrl()), video, new VideoUploadTask.Callback1() {
                @Override
                public void onProcess(long current, long total) {
                }

                @Override
                public void sucess() {
                    successes.incrementAndGet();
                }

                @Override
                public void failure() {
                    failures.incrementAndGet();
                }
            });
            long until = System.currentTimeMillis() + 3000; // time enough for a second upload to show
            LocalApp.idleUntil(() -> System.currentTimeMillis() > until || failures.get() > 0
                    || !local.backend().stored(String.valueOf(userId), "video").isEmpty());
            assertEquals(Arrays.asList(1, 0), Arrays.asList(successes.get(), failures.get()));
            assertFalse(VideoUploadTasks.isVideoUploading(video.getUrl()));
            assertTrue(local.backend().stored(String.valueOf(userId), "video").isEmpty());
        }
    }

    @Test
    public void secondUploaderIsRefusedTheLockAndASecondTaskForTheSameVideoFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalApp local = LocalApp.start()) {
            local.signIn("13800004004", "secret04");
            VideoModel video = queued(app, "round.mp4");
            String owner = lock(app, video, new AtomicReference<>());
            assertEquals(owner, lock(app, video.setOwner(owner), new AtomicReference<>())); // the holder again
            AtomicReference<String> refused = new AtomicReference<>();
            assertEquals(null, lock(app, video.setOwner("another-device"), refused));
            assertEquals("该视频正在上传中", refused.get());

            // while one task holds the video, another one for it reports failure at once
            new VideoUploadTask(app, new File(video.getUrl()), video, null); // registers itself for the video
            AtomicInteger second = new AtomicInteger();
            new VideoUploadTask(app, new File(video.getUrl()), video, outcome(second, new AtomicInteger())).uploadVideo();
            assertEquals(-1, second.get());
        }
    }

    @Test
    public void plainVideoIsSignedByTheLiveServiceAndKeepsItsRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (LocalApp local = LocalApp.start()) {
            local.signIn("13800004007", "secret07");
            File file = new File(app.getCacheDir(), "promo.mp4");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64 * 1024]);
            }
            // as the live-course editor uploads its promotion video
            VideoModel video = VideoUploadUtils.createVideoModel(file, app, true);
            AtomicInteger done = new AtomicInteger();
            VideoUploadUtils.uploadVideo(app, file, video, outcome(done, new AtomicInteger()));
            LocalApp.idleUntil(() -> done.get() != 0);
            assertEquals(1, done.get());
            assertNotNull(video.getVid()); // the editor saves the course with this id
            assertTrue(file.exists());
        }
    }
}
