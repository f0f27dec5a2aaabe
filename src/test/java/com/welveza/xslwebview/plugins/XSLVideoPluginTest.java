package com.welveza.xslwebview.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.martin.ads.omoshiroilib.ui.TakeVideoActivity;
import com.welveza.mediaX.MediaXPickerActivity;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.previewvideo.VideoPlayingPlusActivity;

import io.pelvano.gopro.webview.VideoPreviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/** The web pages' video plugin on the lecture preview page: gallery pick, camera recording, upload to the back end, preview, and the free-space refusal. */
@RunWith(RobolectricTestRunner.class)
public class XSLVideoPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private WebView page() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreviewActivity.go(caller, "http://127.0.0.1:18126/lecture.html");
        Activity page = Robolectric.buildActivity(VideoPreviewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        return Views.first(page.getWindow().getDecorView(), WebView.class);
    }

    /** As the page's script calls the bridge: XSLWebViewBridge.exec(plugin, callbackId, function, params). */
    private static void call(WebView web, String function, String params) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(XSLWebViewEngine.BRIDGE_NAME);
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, "XSLVideoPlugin", "cb1", function, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void freeSpace(long bytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    private WebView signedInPage(LocalApp local, String mobile, String password) {
        local.signIn(mobile, password);
        freeSpace(2048L * 1024 * 1024);
        return page();
    }

    /** The data of the page's last successful callback. */
    private static JSONObject answer(WebView web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String data = js.substring(js.indexOf("true,") + 5, js.lastIndexOf(')'));
        return new JSONObject(new JSONObject("{\"d\":" + data + "}").getString("d"));
    }

    private static boolean answered(WebView web, String key) {
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains(key);
    }

    /** A video file the media retriever reads this long, with a first frame. */
    private static File video(File file, String millis) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** The page uploads cached videos by name; the answer's urls, the first one's bytes read back from the back end. */
    private static JSONArray upload(WebView web, String... names) throws Exception {
        call(web, "uploadVideoV2", "{\"videos\":" + new JSONArray(names) + ",\"scene\":\"course.video\"}");
        LocalApp.idleUntil(() -> answered(web, "videoUrls"));
        JSONArray urls = answer(web).getJSONArray("videoUrls");
        assertTrue(urls.getJSONObject(0).getString("videoUrl").endsWith("/" + names[0]));
        try (java.io.InputStream in = new java.net.URL(urls.getJSONObject(0).getString("videoUrl")).openStream()) {
            int n = 0;
            while (in.read() >= 0) {
                n++;
            }
            assertEquals(8, n); // what reached the back end is the video
        }
        return urls;
    }

    @Test
    public void recordedClipUploadsWithItsThumbnailAndPreviewOpensThePlayer() throws Exception {
        try (LocalApp local = LocalApp.start()) {
            WebView web = signedInPage(local, "13700070001", "secret01");
            video(new File(app.getExternalCacheDir(), "clip.mp4"), "1000");

            JSONArray urls = upload(web, "clip.mp4", "../../secret.mp4"); // a name outside the cache folder is dropped
            assertEquals(2, urls.length());
            assertTrue(urls.getJSONObject(1).getString("videoUrl").endsWith("/clip.jpg"));

            call(web, "previewVideo", "{\"url\":\"http://127.0.0.1:18126/files/clip.mp4\"}");
            Intent play = shadowOf(app).getNextStartedActivity();
            assertEquals(VideoPlayingPlusActivity.class.getName(), play.getComponent().getClassName());
        }
    }

    @Test
    public void galleryPickIsCopiedIntoTheCacheAndUploadedByItsName() throws Exception {
        try (LocalApp local = LocalApp.start()) {
            WebView web = signedInPage(local, "13710050001", "secret01");
            File picked = video(new File(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "ward.mp4"), "3200");

            call(web, "selectVideo", "{\"maxSeconds\":60,\"limit\":1}");
            Intent toPicker = shadowOf(app).getNextStartedActivity();
            assertEquals(MediaXPickerActivity.class.getName(), toPicker.getComponent().getClassName());
            MediaXPickerActivity picker = Robolectric.buildActivity(MediaXPickerActivity.class, toPicker).setup().get();
            Intent gallery = shadowOf(picker).getNextStartedActivity();
            shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            LocalApp.idleUntil(() -> answered(web, "videos"));
            JSONObject chosen = answer(web).getJSONArray("videos").getJSONObject(0);
            assertEquals("ward.mp4", chosen.getString("filename"));
            assertEquals(4, chosen.getInt("seconds"));
            assertTrue(chosen.getString("thumbnail").length() > "data:video/png;base64,".length());

            File copy = new File(app.getExternalCacheDir(), "ward.mp4");
            LocalApp.idleUntil(() -> copy.length() == picked.length());
            video(copy, "3200");
            upload(web, "ward.mp4");
        }
    }

    @Test
    public void cameraRecordingComesBackToThePageAndUploads() throws Exception {
        try (LocalApp local = LocalApp.start()) {
            WebView web = signedInPage(local, "13710050002", "secret02");
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);

            call(web, "takeVideo", "{\"maxSeconds\":15}");
            Intent camera = shadowOf(app).getNextStartedActivity();
            assertEquals(TakeVideoActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals(15, camera.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
            // the recorder tells the page it was left without a video
            broadcasts.sendBroadcast(new Intent("com.obleren.ps.new_video").putExtra("cancel", true));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(answered(web, "(\"cb1\",true,\"{\\\"videos\\\":[]}\")"));

            call(web, "takeVideo", "{\"maxSeconds\":15}");
            File recorded = video(new File(shadowOf(app).getNextStartedActivity().getStringExtra(MediaStore.EXTRA_OUTPUT)), "1001");
            broadcasts.sendBroadcast(new Intent("com.obleren.ps.new_video"));
            LocalApp.idleUntil(() -> answered(web, "thumbnail"));
            JSONObject taken = answer(web).getJSONObject("video");
            assertEquals(recorded.getName(), taken.getString("filename"));
            assertEquals(2, taken.getInt("seconds"));
            upload(web, recorded.getName());
        }
    }

    @Test
    public void recordingThatLeftNoFileStillAnswersThePage() throws Exception {
        freeSpace(2048L * 1024 * 1024);
        WebView web = page();
        call(web, "takeVideo", "{\"maxSeconds\":15}");
        assertEquals(TakeVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the recorder closes without having written the file
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.obleren.ps.new_video"));
        LocalApp.idleUntil(() -> answered(web, "(\"cb1\",false,\"\")"));
    }

    @Test
    public void everyCallIsRefusedBelow500MegabytesFree() throws Exception {
        freeSpace(100L * 1024 * 1024);
        WebView web = page();
        call(web, "previewVideo", "{\"url\":\"http://127.0.0.1:18126/files/clip.mp4\"}");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("(\"cb1\",false,\"\")"));
    }
}
