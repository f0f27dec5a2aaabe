package com.welveza.utils.flutterPlugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.testsupport.LocalApp;
import com.idlefish.flutterboost.FlutterBoost;
import com.welveza.cooperationRN.RNActivity;
import com.welveza.mediaX.MediaXPickerActivity;
import com.welveza.mediaX.entity.LocalMedia;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cloud-academy pages' channel on the main tab (no Dart runtime here: the calls come as the pages send them). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class XSLCloudAcadePluginTest {

    private final List<Object> answers = new ArrayList<>();
    private final MethodChannel.Result result = new MethodChannel.Result() {
        @Override
        public void success(Object value) {
            answers.add(value);
        }

        @Override
        public void error(String code, String message, Object details) {
            answers.add("error " + code);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    };

    private static void send(String method, Map<String, Object> args, MethodChannel.Result result) {
        com.obleren.cloudplugin.XSLCloudAcadePlugin channel = (com.obleren.cloudplugin.XSLCloudAcadePlugin)
                FlutterBoost.instance().getEngine().getPlugins().get(com.obleren.cloudplugin.XSLCloudAcadePlugin.class);
        channel.onMethodCall(new MethodCall(method, args), result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesPickImagesThroughTheMainTabAndOpenNativePages() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700070004", "secret04");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                    "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            new ExtraWorkInitHelper(caller).init(); // the start sets up FlutterBoost with the app's channels
            MySharedPreferences.setTrainActive(true);
            MySharedPreferences.setTrainProjectId("home");
            MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("isJump", true)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            Map<String, Object> choose = new HashMap<>();
            choose.put("maxNum", 3);
            send("chooseImg", choose, result);
            Intent picker = shadowOf(tab).getNextStartedActivity();
            assertEquals(MediaXPickerActivity.class.getName(), picker.getComponent().getClassName());
            LocalMedia cropped = new LocalMedia();
            cropped.setPath("/sdcard/DCIM/a.jpg");
            cropped.setCutPath("/data/crop/a.jpg");
            LocalMedia photo = new LocalMedia();
            photo.setPath("/sdcard/DCIM/b.jpg");
            shadowOf(tab).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra("mediaX.result", new ArrayList<>(Arrays.asList(cropped, photo))));
            LocalApp.idleUntil(() -> !answers.isEmpty());
            assertEquals(Arrays.asList("/data/crop/a.jpg", "/sdcard/DCIM/b.jpg"), answers.get(0));

            send("pushNativePage", Collections.singletonMap("uri", "xsl-medclips://cooperation/open?projectId=9"), result);
            Intent rn = shadowOf(tab).getNextStartedActivity();
            assertEquals(RNActivity.class.getName(), rn.getComponent().getClassName());
            assertEquals("9", rn.getStringExtra("KEY_PROJECT_ID"));

            send("openMiniProgram", new HashMap<>(), result);
            assertEquals("notImplemented", answers.get(answers.size() - 1));

            // the academy link reaches the channel's hand-off to Flutter (which answers nothing here)
            com.seltetro.cooperation.SchemeUtils.dispatch(tab, android.net.Uri.parse("xsl-medclips://cloudAcademy/open?url=/course/12"));
        }
    }
}
