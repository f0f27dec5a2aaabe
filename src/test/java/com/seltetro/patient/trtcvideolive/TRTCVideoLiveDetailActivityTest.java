package com.seltetro.patient.trtcvideolive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xsltrtclib.views.TRTCLiveActivity;
import com.welveza.bff.module.live.LiveDetail;
import com.welveza.bff.module.live.LiveDocumentBean;
import com.welveza.bff.module.live.LiveVideoBean;
import com.welveza.bff.network.BFFHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** A live room from the list of my lives to its detail, where the host edits it and then cancels it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class TRTCVideoLiveDetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A room as the edit screen creates it, with the videos picked for it. */
    private int createRoom(LiveVideoBean... videos) {
        LiveDocumentBean slides = new LiveDocumentBean();
        slides.setDocumentId("ppt-1");
        slides.setDocumentTitle("Slides");
        LiveDetail room = new LiveDetail();
        room.setProjectId("p1");
        room.setRoomName("Heart failure update");
        room.setRoomDesc("Old topic");
        room.setMasterAvatar("https://img.example/speaker.jpg");
        room.setStartTime(System.currentTimeMillis() + 3_600_000);
        room.setEndTime(System.currentTimeMillis() + 7_200_000);
        room.setDocuments(Collections.singletonList(slides));
        room.setVideos(Arrays.asList(videos));
        return BFFHttpClient.getLiveService(app).liveCreate(room).toBlocking().first().getData().getIntValue("roomId");
    }

    /** The detail of a new room with one video, once the video shows, with "编辑" tapped. */
    private Activity editingRoomWithAVideo(String videoId, String videoName) throws Exception {
        LiveVideoBean video = new LiveVideoBean();
        video.setVideoId(videoId);
        video.setVideoName(videoName);
        int roomId = createRoom(video);
        Activity detail = Seeds.opened(TRTCVideoLiveDetailActivity.class,
                caller -> TRTCVideoLiveDetailActivity.start(caller, roomId, "", ""));
        RecyclerView videos = detail.findViewById(R.id.rl_affix);
        LocalApp.idleUntil(() -> videos.getAdapter().getItemCount() == 1);
        rightButton(detail.findViewById(com.obleren.R.id.title_bar)).performClick();
        tap("编辑");
        return detail;
    }

    /** The title bar's right button (the last image that shows in it). */
    private static View rightButton(View view) {
        View found = view instanceof ImageView && view.getVisibility() == View.VISIBLE ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = rightButton(((ViewGroup) view).getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    private static void tap(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void listedRoomIsEditedAndCancelledFromItsDetail() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13800008" + "05", "secret05");
            int roomId = createRoom();
            Activity list = Seeds.opened(TRTCVideoLiveListActivity.class, caller -> TRTCVideoLiveListActivity.start(caller, "p1", "c1"));
            RecyclerView rooms = list.findViewById(R.id.list_view);
            LocalApp.idleUntil(() -> rooms.getAdapter().getItemCount() == 1);
            rooms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rooms.layout(0, 0, 1080, 1920);
            rooms.getChildAt(0).performClick();
            Intent open = shadowOf(list).getNextStartedActivity();
            assertEquals(roomId, open.getIntExtra("key_room_id", -1));

            Activity detail = Robolectric.buildActivity(TRTCVideoLiveDetailActivity.class, open).setup().get();
            TextView topic = detail.findViewById(com.obleren.R.id.description);
            LocalApp.idleUntil(() -> "Old topic".contentEquals(topic.getText()));
            rightButton(detail.findViewById(com.obleren.R.id.title_bar)).performClick();
            tap("编辑");
            Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
            Activity editor = Robolectric.buildActivity(TRTCEditVideoLiveActivity.class, edit).setup().get();
            TextView newTopic = editor.findViewById(com.obleren.R.id.description);
            LocalApp.idleUntil(() -> "Old topic".contentEquals(newTopic.getText()));
            newTopic.setText("New topic");
            editor.findViewById(R.id.save).performClick();
            LocalApp.idleUntil(editor::isFinishing);
            shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), null);
            LocalApp.idleUntil(() -> "New topic".contentEquals(topic.getText()));

            detail.findViewById(R.id.cancel_live).performClick();
            tap("是");
            LocalApp.idleUntil(detail::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
            assertEquals("CANCEL", BFFHttpClient.getLiveService(app).getLiveDetail(roomId).toBlocking().first().getData().getRoomStatus());
        }
    }

    @Test
    public void roomWithAVideoOpensInItsDetailAndEditor() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13800008" + "06", "secret06");
            Activity detail = editingRoomWithAVideo("v1002", "Case talk");
            Activity editor = Robolectric.buildActivity(TRTCEditVideoLiveActivity.class,
                    shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
            RecyclerView picked = editor.findViewById(R.id.rl_affix);
            LocalApp.idleUntil(() -> picked.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void videoIsListedOnceAfterReturningFromAnEdit() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13800008" + "07", "secret07");
            Activity detail = editingRoomWithAVideo("v1003", "Ward talk");
            RecyclerView videos = detail.findViewById(R.id.rl_affix);
            shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
            long settled = System.currentTimeMillis() + 2_000;
            LocalApp.idleUntil(() -> System.currentTimeMillis() > settled);
            assertEquals(1, videos.getAdapter().getItemCount());
        }
    }

    /**
     * The room's answer from the back end goes to TRTCLiveActivity.start, which signs in to the served IM SDK before it
     * opens the room: that SDK's native code doesn't load in the JVM, so the chain ends there, at its host.
     */
    @Test
    public void startButtonEntersTheRoomUpToTheImHost() throws Exception {
        try (LocalApp session = LocalApp.start()) {
            session.signIn("13710130" + "01", "secret01");
            int roomId = createRoom();
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
            Activity detail = Seeds.opened(TRTCVideoLiveDetailActivity.class,
                    caller -> TRTCVideoLiveDetailActivity.start(caller, roomId, "", ""));
            TextView topic = detail.findViewById(com.obleren.R.id.description);
            LocalApp.idleUntil(() -> "Old topic".contentEquals(topic.getText()));
            Throwable[] host = new Throwable[1];
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> host[0] = e);
            try {
                detail.findViewById(R.id.start_live).performClick();
                tap("确认");
                LocalApp.idleUntil(() -> host[0] != null);
            } finally {
                Thread.currentThread().setUncaughtExceptionHandler(null);
            }
            Throwable cause = host[0].getCause();
            assertTrue(cause instanceof UnsatisfiedLinkError);
            assertTrue(Arrays.stream(cause.getStackTrace()).anyMatch(frame ->
                    frame.getClassName().equals(TRTCLiveActivity.class.getName()) && frame.getMethodName().equals("start")));
        }
    }
}
