package com.seltetro.rn.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.seltetro.views.webview.CommonWebViewActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The React Native package of the "cooperation" screen and the module methods the JVM can run. */
@RunWith(RobolectricTestRunner.class)
public class MedlipsReactPackageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext context = new ReactApplicationContext(app);

    @Test
    public void packageRegistersTheJsModulesAndVoiceRecorderView() {
        MedlipsReactPackage pkg = new MedlipsReactPackage();
        List<String> names = new ArrayList<>();
        for (NativeModule module : pkg.createNativeModules(context)) {
            names.add(module.getName());
        }
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("XSLRNAudioPlugin", "XSLBasicRCTModule",
                "XSLRNVideoRecordPlugin", "XSLSharePlugin", "XSLWebViewRCTModule", "XSLRNEnvNative")));
        assertEquals(names.size(), new java.util.HashSet<>(names).size());
        assertEquals("XSLRNAudioRecordView", pkg.createViewManagers(context).get(0).getName());
    }

    @Test
    public void openWebPageChoosesScreenByBusinessCode() {
        XSLWebViewRCTModule module = new XSLWebViewRCTModule(context);
        module.open(JavaOnlyMap.of("url", "https://page.example/1", "business", 1001), null);
        Intent business = shadowOf(app).getNextStartedActivity();
        assertEquals(MedclipsWebViewActivity.class.getName(), business.getComponent().getClassName());
        assertEquals("https://page.example/1", business.getStringExtra("url"));
        module.open(JavaOnlyMap.of("url", "https://page.example/2"), null);
        assertEquals(CommonWebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
