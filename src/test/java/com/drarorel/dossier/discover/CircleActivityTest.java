package com.drarorel.dossier.discover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.MediaStoreImages;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welveza.discussioncircle.photo.ShareContinuousCaptureActivity;
import com.welveza.discussioncircle.photo.ShareImageGridViewActivity;
import com.welveza.mediaX.MediaXPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The discussion circle page: opened signed in, its voice-comment bar shown and left for text, a circle opened from it,
 * back closes it; a voice comment recorded, uploaded, posted and played back; the page's audio and image uploads and an image post;
 * the page's photo taken with the camera app and previewed on it, and its album pick through the system picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

    @Test
    public void circlePageDrivesTheVoiceCommentBarAndOpensCircles() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700080027", "secret27");
            WebView web = open();
            DiscussionCircleWebViewFragment page = page(web);
            Activity circle = page.getActivity();
            assertEquals("http://127.0.0.1:18126/circle.html?back=goBack", shadowOf(web).getLastLoadedUrl());

            // the page asks for the voice-comment bar (JS: androidNative.showAudioCommentLayout(...))
            page.showAudioCommentLayout("{\"discussUid\":\"d1\",\"commentUid\":\"c2\",\"title\":\"Hold to talk\"}");
            shadowOf(Looper.getMainLooper()).idle();
            Button record = circle.findViewById(R.id.btnRecord);
            assertEquals("Hold to talk", record.getText().toString());
            circle.findViewById(R.id.btnInputAndRecord).performClick();
            assertEquals("showTextCommentLayout(\"c2\")", shadowOf(web).getLastEvaluatedJavascript());
            assertNull(circle.findViewById(R.id.btnRecord));

            page.openCircleController("http://127.0.0.1:18126/circle/9");
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(circle).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(CircleActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18126/circle/9", next.getStringExtra(CircleActivity.KEY_TARGET_URL));

            page.getBack();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(circle.isFinishing());
        }
    }

    @Test
    public void voiceCommentIsRecordedUploadedPostedAndPlayedBack() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long user = app.signIn("13710040001", "secret01");
            WebView web = open();
            DiscussionCircleWebViewFragment page = page(web);
            Activity circle = page.getActivity();
            page.showAudioCommentLayout("{\"discussUid\":\"d1\",\"commentUid\":\"c2\"}");
            shadowOf(Looper.getMainLooper()).idle();
            holdToTalk(circle.findViewById(R.id.btnRecord));
            LocalApp.idleUntil(() -> "onUploadAudioFinish()".equals(shadowOf(web).getLastEvaluatedJavascript()));
            assertNull(circle.findViewById(R.id.btnRecord)); // the bar gives way to the page's text bar

            // the comment that reached the back end names the uploaded recording
            JsonObject comment = JsonParser.parseString(app.backend().stored(String.valueOf(user), "comment").get(0).get("json").getAsString()).getAsJsonObject();
            assertEquals("d1", comment.get("bizUid").getAsString());
            assertEquals("c2", comment.get("parentId").getAsString());
            assertEquals(2, comment.get("commentType").getAsInt());
            assertTrue(comment.get("timeLength").getAsInt() >= 1);
            String name = comment.get("comment").getAsString();
            String url = app.backend().uploaded(name);
            assertEquals(comment.get("fileSize").getAsLong(), download(url).length);

            // another reader's page plays it: downloaded into the record folder, then decoded to its end
            File local = new File(IOUtils.getExternalDirForRecord(), name);
            local.delete();
            page.playAudio("{\"audioFileUrl\":\"" + url + "\",\"timeLength\":1}");
            LocalApp.idleUntil(() -> "playAudioFinished()".equals(shadowOf(web).getLastEvaluatedJavascript()));
            assertEquals(comment.get("fileSize").getAsLong(), local.length());
        }
    }

    @Test
    public void pageAudioIsRecordedAndUploadedAndThePageHearsTheLength() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710040002", "secret02");
            WebView web = open();
            DiscussionCircleWebViewFragment page = page(web);
            Activity circle = page.getActivity();
            page.uploadCircleAudio("{\"title\":\"Hold to answer\"}");
            shadowOf(Looper.getMainLooper()).idle();
            Button record = circle.findViewById(R.id.btnRecord);
            assertEquals("Hold to answer", record.getText().toString());
            holdToTalk(record);
            JsonObject finish = finished(web);
            assertEquals("audio", finish.get("type").getAsString());
            assertTrue(finish.get("success").getAsBoolean());
            assertTrue(finish.get("length").getAsInt() >= 1);
        }
    }

    @Test
    public void pageImagesAreUploadedAndSharedAndAMissingOneIsReportedAsFailed() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long user = app.signIn("13710040003", "secret03");
            WebView web = open();
            DiscussionCircleWebViewFragment page = page(web);
            File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ward-round.jpg");
            byte[] bytes = "picture of the ward round".getBytes(StandardCharsets.UTF_8);
            Files.write(image.toPath(), bytes);
            page.uploadCircleImage("{\"title\":\"Ward\",\"images\":[\"" + image + "\"]}");
            JsonObject finish = finished(web);
            assertEquals("image", finish.get("type").getAsString());
            assertTrue(finish.get("success").getAsBoolean());
            assertEquals(1, finish.get("count").getAsInt());
            assertArrayEquals(bytes, download(app.backend().uploaded("ward-round.jpg")));

            // the page shares it as a post to a group
            page.shareImages("{\"groupUID\":\"g7\",\"content\":\"Ward\",\"imageUrls\":[{\"imagePath\":\"" + image + "\"}]}");
            LocalApp.idleUntil(() -> "onShareImageSuccess(\"g7\")".equals(shadowOf(web).getLastEvaluatedJavascript()));
            assertEquals("Ward", app.backend().stored(String.valueOf(user), "circle:publish").get(0).get("title").getAsString());

            // a picture gone from the phone: the page is told the upload failed
            page.uploadCircleImage("{\"title\":\"Gone\",\"images\":[\"" + new File(image.getParent(), "gone.jpg") + "\"]}");
            assertFalse(finished(web).get("success").getAsBoolean());
        }
    }

    @Test
    public void pagePhotoIsTakenWithTheCameraAppAndPreviewedOnThePage() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710120001", "secret01");
            WebView web = open();
            DiscussionCircleWebViewFragment page = page(web);
            Activity circle = page.getActivity();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            page.takePicture(1);

            // the capture screen opens the camera app, which writes its photo where it is told to
            Activity series = Seeds.opened(circle, ShareContinuousCaptureActivity.class);
            Intent camera = shadowOf(series).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = new FileOutputStream(new File(series.getExternalCacheDir(), output.getLastPathSegment()))) {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(series).receiveResult(camera, Activity.RESULT_OK, null);
            assertTrue(series.isFinishing());
            Seeds.returned(series, circle);

            // the page previews the photo from a small copy and keeps its path for the upload
            JsonObject preview = previewed(web);
            File photo = new File(preview.get("imagePath").getAsString());
            assertTrue(photo.length() > 0);
            String url = preview.get("imageUrl").getAsString();
            assertTrue(url.startsWith("data:image/png;base64,"));
            byte[] thumbnail = Base64.decode(url.substring("data:image/png;base64,".length()), Base64.DEFAULT);
            assertTrue(thumbnail.length > 0);
            Bitmap shown = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
            assertTrue(shown.getWidth() <= 180 && shown.getHeight() <= 180);
        }
    }

    @Test
    public void pageAlbumPickComesFromTheMediaStoreThroughTheSystemPicker() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710120002", "secret02");
            MediaStoreImages.register();
            String ward = MediaStoreImages.image("Camera", "ward.jpg", 100);
            WebView web = open();
            DiscussionCircleWebViewFragment page = page(web);
            Activity circle = page.getActivity();
            page.selectImageFromAlbum(7);

            // the album screen opens the app's media picker, and it the system's, for several images (up to 9 - 7)
            Activity album = Seeds.opened(circle, ShareImageGridViewActivity.class);
            Activity picker = Seeds.opened(album, MediaXPickerActivity.class);
            Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
            Intent system = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("image/*", system.getType());
            assertTrue(system.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            // the system picker hands back the media store's row (the first one of this test's store), which opens its file
            Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
            shadowOf(circle.getContentResolver()).registerInputStreamSupplier(row, () -> {
                try {
                    return new FileInputStream(ward);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            Intent result = new Intent();
            result.setClipData(ClipData.newRawUri(null, row));
            shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, result);
            LocalApp.idleUntil(picker::isFinishing);
            Seeds.returned(picker, album);
            Seeds.returned(album, circle);

            // the page gets the picked image's own copy to upload, and its thumbnail to preview
            JsonObject preview = previewed(web);
            File picked = new File(preview.get("imagePath").getAsString());
            assertArrayEquals(Files.readAllBytes(new File(ward).toPath()), Files.readAllBytes(picked.toPath()));
            assertTrue(preview.get("imageUrl").getAsString().length() > "data:image/png;base64,".length());
        }
    }

    /** The circle page opened as CircleActivity.go opens it, for the signed-in user with a completed profile: its web view. */
    @Test
    public void aRecreatedCirclePageHoldsOneWebPage() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710120003", "secret03");
            Intent intent = page(open()).getActivity().getIntent();
            org.robolectric.android.controller.ActivityController<CircleActivity> circle =
                    Robolectric.buildActivity(CircleActivity.class, intent).setup().recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, circle.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof DiscussionCircleWebViewFragment).count());
        }
    }

    private static WebView open() {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the start's ExtraWorkInitHelper does
        // the profile the sign-in answer carries once the user has completed it
        NewUserInfoSharedPreference.saveUserInfo(RuntimeEnvironment.getApplication(),
                new JsonParser().parse("{\"name\":\"Dr Lin\",\"hospital\":{\"name\":\"City Hospital\"}}").getAsJsonObject());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CircleActivity.go(host, "http://127.0.0.1:18126/circle.html");
        CircleActivity circle = Robolectric.buildActivity(CircleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return Views.first(circle.getWindow().getDecorView(), WebView.class);
    }

    /** The object the page reaches as androidNative. */
    private static DiscussionCircleWebViewFragment page(WebView web) {
        return (DiscussionCircleWebViewFragment) shadowOf(web).getJavascriptInterface("androidNative");
    }

    /** Holds the record button down until the microphone has given 1.5 s of sound (on the wall clock and the looper's), then lets go. */
    private static void holdToTalk(View button) throws Exception {
        // the microphone delivers its 8000 samples a second as they come (the shadow's own would at once)
        AtomicLong firstRead = new AtomicLong();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                firstRead.compareAndSet(0, System.currentTimeMillis());
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        long end = System.currentTimeMillis() + 10_000;
        while ((firstRead.get() == 0 || System.currentTimeMillis() - firstRead.get() < 1500) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Waits for the page's onFinish(...) to be called, and gives what it was called with. */
    private static JsonObject finished(WebView web) throws Exception {
        String before = shadowOf(web).getLastEvaluatedJavascript();
        LocalApp.idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("onFinish(")
                && !shadowOf(web).getLastEvaluatedJavascript().equals(before));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return JsonParser.parseString(js.substring("onFinish(".length(), js.length() - 1)).getAsJsonObject();
    }

    /** The one image the page was last given to preview: previewImages([{imageUrl, imagePath}]). */
    private static JsonObject previewed(WebView web) {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("previewImages("));
        JsonArray images = JsonParser.parseString(js.substring("previewImages(".length(), js.length() - 1)).getAsJsonArray();
        assertEquals(1, images.size());
        return images.get(0).getAsJsonObject();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return okio.Okio.buffer(okio.Okio.source(in)).readByteArray();
        }
    }
}
