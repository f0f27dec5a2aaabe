package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.MediaStoreImages;
import com.drarorel.dossier.testsupport.Views;
import com.google.gson.JsonObject;
import com.welveza.discussioncircle.photo.adapter.PhotoGridViewAdapter;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotification;
import com.welveza.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.welveza.followup.manage.FollowupGroupNotificationActivity;
import com.welveza.followup.manage.FollowupGroupNotificationHistoryActivity;
import com.welveza.followup.utils.MemoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The album picker: images from the media store picked in order, handed back to the group send and sent to the patients. */
@RunWith(RobolectricTestRunner.class)
public class FollowupChatImageGridActivityTest {

    @Test
    public void imagesPickedFromTheAlbumAreUploadedAndSentToTheGroup() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        XSLApplicationLike.init(application);
        MediaStoreImages.register();
        String older = MediaStoreImages.image("Camera", "IMG_1.jpg", 100);
        String newer = MediaStoreImages.image("Camera", "IMG_2.jpg", 200);
        MediaStoreImages.image("Screenshots", "S_1.jpg", 300);
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("1371001001", "secret01"));
            // the group send, as the patient picker opens it with the picked patients
            ArrayList<FollowupGroupNotificationPatientInfo> picked = new ArrayList<>();
            for (int id : new int[]{81, 82}) {
                FollowupGroupNotificationPatientInfo p = new FollowupGroupNotificationPatientInfo();
                p.setPatientId(id);
                picked.add(p);
            }
            MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION", FollowupGroupNotificationPatientInfo.getFollowupPatientInfo(picked));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FollowupGroupNotificationActivity.go(host, false, "全部患者页");
            FollowupGroupNotificationActivity send = Robolectric.buildActivity(FollowupGroupNotificationActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            send.findViewById(R.id.followup_group_sending_add_image).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();

            FollowupChatImageGridActivity album = Robolectric.buildActivity(FollowupChatImageGridActivity.class, pick.intent).setup().get();
            // the Camera folder opens first, newest first; the folder list has both folders
            assertEquals("Camera", ((TextView) album.findViewById(R.id.back_title_title)).getText().toString());
            GridView grid = album.findViewById(R.id.followup_imageGridView);
            assertEquals(2, grid.getAdapter().getCount());
            album.findViewById(R.id.back_title_right_img).performClick();
            ListView folders = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.pplistview);
            assertEquals(2, folders.getAdapter().getCount());
            ShadowDialog.getLatestDialog().dismiss();

            for (int i = 0; i < 2; i++) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
            TextView ok = album.findViewById(R.id.followup_chat_album_ok);
            assertEquals(album.getString(R.string.followup_chat_album_ok_with_count, 2), ok.getText().toString());
            ok.performClick();
            LocalApp.idleUntil(album::isFinishing);
            ArrayList<String> images = shadowOf(album).getResultIntent().getStringArrayListExtra(FollowupChatImageGridActivity.KEY_IMAGE_LIST);
            assertEquals(2, images.size());
            assertEquals(new File(newer).length(), new File(images.get(0)).length());
            assertEquals(new File(older).length(), new File(images.get(1)).length());

            // the group send uploads each image and sends it to the patients
            shadowOf(send).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
            ServiceController<UploadImageService> service = null;
            for (int i = 1; i <= 2; i++) {
                Intent upload = shadowOf(application).getNextStartedService();
                assertEquals(UploadImageService.class.getName(), upload.getComponent().getClassName());
                if (service == null) {
                    service = Robolectric.buildService(UploadImageService.class, upload).create();
                }
                service.get().onStartCommand(upload, 0, i);
            }
            LocalApp.idleUntil(send::isFinishing);
            assertEquals(FollowupGroupNotificationHistoryActivity.class.getName(),
                    shadowOf(send).getNextStartedActivity().getComponent().getClassName());
            List<JsonObject> sent = app.backend().stored(me, "groupMessage");
            assertEquals(2, sent.size());
            List<FollowupGroupNotification> kept = FollowupDao.getInstance().loadGroupNotifications();
            assertEquals(2, kept.size());
            assertEquals(2, kept.get(0).getPatients().size());
            // each image as the uploader stored it, under the chat's upload scene
            Set<String> names = new HashSet<>();
            for (FollowupGroupNotification n : kept) {
                String url = n.getContent().getImages().get(0);
                assertTrue(url.startsWith("followup.message.file/"));
                names.add(url.substring(url.lastIndexOf('/') + 1));
            }
            assertEquals(new HashSet<>(Arrays.asList("IMG_1.jpg", "IMG_2.jpg")), names);
        }
    }

    @Test
    public void thumbnailsAreAQuarterOfTheGridHighLessTheSpacing() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        MediaStoreImages.register();
        MediaStoreImages.image("Camera", "IMG_1.jpg", 100);
        FollowupChatImageGridActivity album = Robolectric.buildActivity(FollowupChatImageGridActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.followup_imageGridView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int height = grid.getWidth() / 4 - album.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        assertTrue(height > 0);
        assertEquals(height, ((PhotoGridViewAdapter.Holder) grid.getChildAt(0).getTag()).imgThumbnail.getHeight());
    }

    @Test
    public void picksAreNumberedInOrderRenumberedWhenOneIsDroppedAndCappedAtNine() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        MediaStoreImages.register();
        List<String> newestFirst = new ArrayList<>();
        for (int i = 10; i >= 1; i--) {
            newestFirst.add(MediaStoreImages.image("Camera", "IMG_" + i + ".jpg", i));
        }
        FollowupChatImageGridActivity album = Robolectric.buildActivity(FollowupChatImageGridActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.followup_imageGridView);
        View[] cells = new View[10];
        for (int i = 0; i < 10; i++) {
            cells[i] = grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(cells[i], i, i);
        }
        // the tenth is refused with a notice
        assertNotNull(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "单次最多9张"));
        TextView ok = album.findViewById(R.id.followup_chat_album_ok);
        assertEquals(album.getString(R.string.followup_chat_album_ok_with_count, 9), ok.getText().toString());

        // dropping the second moves the later ones up by one
        grid.performItemClick(cells[1], 1, 1);
        View third = grid.getAdapter().getView(2, cells[2], grid);
        assertEquals("2", ((PhotoGridViewAdapter.Holder) third.getTag()).imgSelect.getText().toString());
        assertEquals(album.getString(R.string.followup_chat_album_ok_with_count, 8), ok.getText().toString());
        ok.performClick();
        LocalApp.idleUntil(album::isFinishing);
        List<String> expected = new ArrayList<>(newestFirst.subList(0, 9));
        expected.remove(1);
        assertEquals(expected, shadowOf(album).getResultIntent().getStringArrayListExtra(FollowupChatImageGridActivity.KEY_IMAGE_LIST));
    }
}
