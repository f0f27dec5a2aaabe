package com.welveza.uniUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.cooperationRN.RNActivity;
import com.welveza.uniUtils.uniModules.UniNavigatorModule;
import com.welveza.uniUtils.uniModules.UniUploadModule;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The feedback mini program's host: the start sets up uni-app, whose hook registers the app's JS modules; the
 * mini program's calls (no uni-app runtime here: they come as its pages send them) open app screens and upload images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class UniMpHelperTest {

    private static UniDestroyableModule module(String name, Activity page) throws Exception {
        UniDestroyableModule module = (UniDestroyableModule) UniSDKEngine.getModule(name).newInstance();
        module.mUniSDKInstance = new UniSDKInstance(page);
        return module;
    }

    @Test
    public void feedbackModulesOpenScreensAndUploadAnImage() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700070005", "secret05");
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            new ExtraWorkInitHelper(page).init();
            assertTrue(DCUniMPSDK.getInstance().isInitialize());
            UniMpHelper.openFeedbackUniMp(); // no runtime here: nothing opens
            assertNull(UniMpHelper.getFeedbackUniMP());

            UniNavigatorModule navigator = (UniNavigatorModule) module(UniNavigatorModule.UNI_NAVIGATOR_PLUGIN, page);
            navigator.open("xsl-medclips://cooperation/open?projectId=5");
            Intent rn = shadowOf(page).getNextStartedActivity();
            assertEquals(RNActivity.class.getName(), rn.getComponent().getClassName());
            assertEquals("5", rn.getStringExtra("KEY_PROJECT_ID"));
            navigator.openWeb("http://127.0.0.1:18126/feedback/history.html");
            assertEquals(MedclipsWebViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

            File shot = new File(IOUtils.getBaseFileDir(page) + "/_doc/uniapp_temp/shot.png");
            shot.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(shot)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            }
            List<Object> answers = new ArrayList<>();
            JSONObject args = new JSONObject();
            args.put("filePath", "_doc/uniapp_temp/shot.png");
            args.put("scene", "feedback.image");
            ((UniUploadModule) module(UniUploadModule.UNI_UPLOAD_PLUGIN, page)).uploadImage(args, answers::add);
            LocalApp.idleUntil(() -> !answers.isEmpty());
            String url = String.valueOf(((Map<?, ?>) answers.get(0)).get("fileUrl"));
            assertTrue(url, url.startsWith("feedback.image/") && url.endsWith("/shot.png"));
            String files = MedclipsPropertyUtil.getInstance().getProperties().getProperty("url.media_center");
            try (InputStream in = new URL(files + "/files/" + url).openStream()) { // what reached the file host
                int n = 0;
                while (in.read() >= 0) {
                    n++;
                }
                assertEquals(4, n);
            }
        }
    }
}
