package com.seltetro.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.util.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A library document in the TBS file reader. The reader engine is a licensed stand-in that never loads
 * (its licence key is a placeholder), so the screen stops before the download.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void documentTapOpensThePreviewWhichStopsAtTheUnloadedReaderEngine() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700060007", "secret07");
            PreviewActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "p-doc", 7, "1700");
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(7, open.getLongExtra("KEY_DOC_ID", -1));
            assertEquals("1700", open.getStringExtra("KEY_UPDATE_TIME"));
            Robolectric.buildActivity(PreviewActivity.class, open).setup();
            assertEquals("插件初始化失败 请退出应用重试", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cachedDocumentIsKeptPerUpdateTime() {
        assertEquals(CacheUtil.getDocFilePath(1, 7, "1700", "pdf"), CacheUtil.getDocFilePath(1, 7, "1700", "pdf"));
        assertNotEquals(CacheUtil.getDocFilePath(1, 7, "1700", "pdf"), CacheUtil.getDocFilePath(1, 7, "1800", "pdf"));
    }
}
