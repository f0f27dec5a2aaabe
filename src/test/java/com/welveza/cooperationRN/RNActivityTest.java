package com.welveza.cooperationRN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.rn.modules.MedlipsReactPackage;
import com.obleren.xDesign.scheme.XSLScheme;
import com.welveza.minions.wrapper.XslReactNativeFragment;
import com.welveza.minions.wrapper.XslReactNativeInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cooperation link opens the React Native cooperation screen with its project; back closes it (no JS engine here). */
@RunWith(RobolectricTestRunner.class)
public class RNActivityTest {

    @Test
    public void cooperationLinkOpensTheReactScreenOfItsProjectAndBackCloses() {
        // as on a device: the app's native library folder (React Native's loader looks there)
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
        SchemeUtils.init();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        XSLScheme.go(caller, "xsl-medclips://cooperation/open?projectId=77");
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(RNActivity.class.getName(), open.getComponent().getClassName());

        RNActivity screen = Robolectric.buildActivity(RNActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(com.obleren.R.id.title_bar).getVisibility());
        Fragment react = screen.getSupportFragmentManager().findFragmentById(com.obleren.R.id.framelayout);
        assertTrue(react instanceof XslReactNativeFragment);
        Bundle props = react.requireArguments().getBundle("launchOptions");
        assertEquals("77", props.getString("projectId"));
        assertEquals("cooperation.android.bundle", react.requireArguments().getString("bundleAsset"));
        assertEquals(MedlipsReactPackage.class, XslReactNativeInitializer.getPackages().get(0).getClass());

        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
