package com.drarorel.usercenter.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.usercenter.R;
import com.drarorel.usercenter.UserSystem;
import com.welveza.mediaX.MediaXPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Changing the avatar: a photo picked in the media picker is cut square, uploaded and becomes the user's avatar. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAvatarActivityTest {

    @Test
    public void pickedPhotoIsUploadedAsTheNewAvatar() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800003021", "secret21");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
            try (OutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            UpdateAvatarActivity a = Robolectric.buildActivity(UpdateAvatarActivity.class).setup().get();
            a.findViewById(R.id.change_avatar).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            // the picker, and the system's chooser it opens, as Android would run them
            Activity picker = Robolectric.buildActivity(MediaXPickerActivity.class, pick.intent).setup().get();
            Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
            shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            LocalApp.idleUntil(picker::isFinishing);
            shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            LocalApp.idleUntil(() -> UserSystem.getAvatar(a).contains("/avatar/"));
            assertTrue(UserSystem.getAvatar(a).endsWith(".jpg"));
        }
    }
}
