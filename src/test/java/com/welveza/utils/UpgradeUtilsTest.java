package com.welveza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.medicalrecord.usercenter.more.AboutUsActivity;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.MedclipsPropertyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** "About" finds no newer version, then one published on the back end; its dialog downloads the apk and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class UpgradeUtilsTest {

    @Test
    public void aboutOffersTheNewVersionDownloadsItAndInstalls() throws Exception {
        try (LocalApp local = LocalApp.start()) {
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            new ExtraWorkInitHelper(caller).init();
            // nothing published yet: a tap says the app is up to date
            AboutUsActivity current = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            Views.tap(current, "版本更新");
            LocalApp.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(ShadowDialog.getLatestDialog());

            String files = MedclipsPropertyUtil.getInstance().getProperties().getProperty("url.media_center");
            // the administrators publish version 9.9.9 and put its apk on the file host
            local.backend().seed("-", "upgrade", "{\"versionCode\":999999,\"version\":\"9.9.9\",\"title\":\"New\","
                    + "\"msg\":\"Faster lists\",\"force\":false,\"url\":\"" + files + "/files/release/app-9.9.9.apk\"}");
            HttpURLConnection put = (HttpURLConnection) new URL(files + "/cos/bucket/release/app-9.9.9.apk").openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            try (OutputStream out = put.getOutputStream()) {
                out.write("PK-apk".getBytes("UTF-8"));
            }
            assertEquals(200, put.getResponseCode());

            AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
            TextView flag = about.findViewById(R.id.usercenter_main_update_flag_view);
            LocalApp.idleUntil(() -> about.getString(R.string.usercenter_hasNewVersion).contentEquals(flag.getText()));

            Views.tap(about, "版本更新"); // asks the back end again
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(Views.withText(dialog.getWindow().getDecorView(), "V9.9.9") != null);
            Views.withText(dialog.getWindow().getDecorView(), "立即升级").performClick();

            LocalApp.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(about.getPackageName() + ".fileprovider", install.getData().getAuthority());
            assertTrue(install.getData().getPath().endsWith("/app-9.9.9.apk"));
            File apk = new File(about.getExternalCacheDir(), "app-9.9.9.apk");
            assertEquals("PK-apk", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
        }
    }
}
