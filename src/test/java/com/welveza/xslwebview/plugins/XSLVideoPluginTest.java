package com.welveza.xslwebview.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.previewvideo.VideoPlayingPlusActivity;

import io.pelvano.gopro.webview.VideoPreviewActivity;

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

/** The web pages' video plugin on the lecture preview page: upload of recorded clips to the back end, preview, and the free-space refusal. */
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

    @Test
    public void recordedClipUploadsWithItsThumbnailAndPreviewOpensThePlayer() throws Exception {
        try (LocalApp local = LocalApp.start()) {
            local.signIn("13700070001", "secret01");
            freeSpace(2048L * 1024 * 1024);
            WebView web = page();
            File clip = new File(app.getExternalCacheDir(), "clip.mp4");
            try (FileOutputStream out = new FileOutputStream(clip)) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            }
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 0,
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

            // a name outside the cache folder is dropped
            call(web, "uploadVideoV2", "{\"videos\":[\"clip.mp4\",\"../../secret.mp4\"],\"scene\":\"course.video\"}");
            LocalApp.idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("videoUrls"));
            String js = shadowOf(web).getLastEvaluatedJavascript();
            String data = js.substring(js.indexOf("true,") + 5, js.lastIndexOf(')'));
            JSONObject answer = new JSONObject(new JSONObject("{\"d\":" + data + "}").getString("d"));
            assertEquals(2, answer.getJSONArray("videoUrls").length());
            String video = answer.getJSONArray("videoUrls").getJSONObject(0).getString("videoUrl");
            assertTrue(video.endsWith("/clip.mp4"));
            assertTrue(answer.getJSONArray("videoUrls").getJSONObject(1).getString("videoUrl").endsWith("/clip.jpg"));
            try (java.io.InputStream in = new java.net.URL(video).openStream()) {
                int n = 0;
                while (in.read() >= 0) {
                    n++;
                }
                assertEquals(8, n); // what reached the back end is the clip
            }

            call(web, "previewVideo", "{\"url\":\"http://127.0.0.1:18126/files/clip.mp4\"}");
            Intent play = shadowOf(app).getNextStartedActivity();
            assertEquals(VideoPlayingPlusActivity.class.getName(), play.getComponent().getClassName());
        }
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
