package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.ChatItem;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.utils.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A photo taken in the chat goes through the upload service and comes back as an image message. */
@RunWith(RobolectricTestRunner.class)
public class UploadImageServiceTest {

    @Test
    public void photoTakenInTheChatIsUploadedAndSentAsAnImage() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        XSLApplicationLike.init(application);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000505", "secret05");
            FollowupChatPlusActivity chat = Seeds.chat("505", "key505", null);
            Intent chatIntent = chat.getIntent();

            RecyclerView more = chat.findViewById(R.id.followup_chat_more_area);
            LocalApp.idleUntil(() -> more.getAdapter().getItemCount() > 0);
            RecyclerView.ViewHolder takePhotos = more.getAdapter().createViewHolder(more, more.getAdapter().getItemViewType(0));
            more.getAdapter().bindViewHolder(takePhotos, 0);
            takePhotos.itemView.performClick(); // the server's first module, "takephotos": the in-app camera, for result
            Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
            assertEquals(FollowupChatCaptureActivity.class.getName(), camera.getComponent().getClassName());

            // the camera screen saved its JPEG in the record folder and answers with its name
            try (FileOutputStream out = new FileOutputStream(new File(IOUtils.getExternalDirForRecord(), "shot505.jpg"))) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("IMAGE_PATH", "shot505.jpg"));
            Intent upload = shadowOf(application).getNextStartedService();
            assertEquals(UploadImageService.class.getName(), upload.getComponent().getClassName());
            // the service reports to the chat through the messenger; listen in its place
            int[] report = {-9, 0};
            upload.putExtra(UploadImageService.EXTRA_MESSENGER, new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    report[0] = msg.what;
                    report[1] = msg.arg1;
                }
            }));
            Robolectric.buildService(UploadImageService.class, upload).create().startCommand(0, 1);
            LocalApp.idleUntil(() -> report[1] == UploadImageService.UP_LOAD_IMAGE_FINISH);
            assertEquals(UploadImageService.UPLOAD_IMAGE_SUCCESS, report[0]);

            FollowupChatPlusActivity again = Robolectric.buildActivity(FollowupChatPlusActivity.class, chatIntent).setup().get();
            ListView list = again.findViewById(R.id.access_list);
            LocalApp.idleUntil(() -> hasImage(list.getAdapter()));
        }
    }

    private static boolean hasImage(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ChatItem && ((ChatItem) item).getImage() != null) {
                return true;
            }
        }
        return false;
    }
}
