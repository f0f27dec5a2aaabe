package com.drarorel.dossier.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.MediaStoreImages;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.welveza.discussioncircle.photo.ShareImageGridViewActivity;
import com.welveza.mediaX.MediaXPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;

/** In-app browser opened as the follow-up screens open it, driven through its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class XSLWebViewActivityTest {

    @Test
    public void pageLoadsAndBridgeSetsTitleOpensMallAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        XSLWebViewActivity.go(app, XSLWebViewActivity.class,
                new XSLWebViewActivity.Builder().setURL("http://localhost/page").setTitle("T").build());
        Intent started = shadowOf(app).getNextStartedActivity();
        XSLWebViewActivity a = Robolectric.buildActivity(XSLWebViewActivity.class, started).setup().get();
        WebView web = findWebView(a.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost/page"));
        assertNull(Views.shown(a, "网络连接不可用"));

        a.setNavTitle("Report");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Report", ((TextView) a.findViewById(R.id.back_title_title)).getText().toString());

        a.goCreditMarket();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(XSLCreditActivity.class.getName(), next.getComponent().getClassName());

        a.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void twoAlbumImagesPickedForTheBlogPageReachItsPreview() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800003921", "secret21");
            MediaStoreImages.register();
            String[] files = {MediaStoreImages.image("Camera", "ward.jpg", 100), MediaStoreImages.image("Camera", "chart.jpg", 200)};
            // the Me tab's blog row opens the blog page (the user has a project, so the main tabs stay)
            MySharedPreferences.setTrainActive(true);
            MySharedPreferences.setTrainProjectId("home");
            MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("isJump", true)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            main.findViewById(R.id.tab_usercenter).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.usercenter_main_btn_apricot_blog).performClick();
            XSLWebViewActivity blog = Robolectric.buildActivity(XSLWebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            WebView web = findWebView(blog.getWindow().getDecorView());
            assertEquals("https://blog.medrecord.example/mobile", shadowOf(web).getLastLoadedUrl());

            // the page asks for images (JS: androidNative.selectImages(7)): from the album, through the system picker
            ((XSLWebViewActivity) shadowOf(web).getJavascriptInterface("androidNative")).selectImages(7);
            shadowOf(Looper.getMainLooper()).idle();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose from album").performClick();
            Activity album = Seeds.opened(blog, ShareImageGridViewActivity.class);
            Activity picker = Seeds.opened(album, MediaXPickerActivity.class);
            Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
            ClipData picked = null;
            for (int i = 0; i < files.length; i++) {
                Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1);
                String file = files[i];
                shadowOf(blog.getContentResolver()).registerInputStreamSupplier(row, () -> {
                    try {
                        return new FileInputStream(file);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                });
                if (picked == null) {
                    picked = ClipData.newRawUri(null, row);
                } else {
                    picked.addItem(new ClipData.Item(row));
                }
            }
            Intent result = new Intent();
            result.setClipData(picked);
            shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, result);
            LocalApp.idleUntil(picker::isFinishing);
            Seeds.returned(picker, album);
            Seeds.returned(album, blog);

            // the page previews both: each its thumbnail and the path of its own copy
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(web).getLastEvaluatedJavascript();
            assertTrue(js, String.valueOf(js).startsWith("previewImages("));
            JsonArray images = JsonParser.parseString(js.substring("previewImages(".length(), js.length() - 1)).getAsJsonArray();
            assertEquals(2, images.size());
            for (int i = 0; i < files.length; i++) {
                File copy = new File(images.get(i).getAsJsonObject().get("imagePath").getAsString());
                assertArrayEquals(Files.readAllBytes(new File(files[i]).toPath()), Files.readAllBytes(copy.toPath()));
                assertTrue(images.get(i).getAsJsonObject().get("imageUrl").getAsString().length() > "data:image/png;base64,".length());
            }
        }
    }

    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
