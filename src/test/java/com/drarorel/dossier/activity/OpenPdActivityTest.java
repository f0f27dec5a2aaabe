package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.UserSystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Unlocking with the 4-digit PIN: four wrong tries are counted, the fifth logs out. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class OpenPdActivityTest {

    private static void type(OpenPdActivity a, String digits) {
        for (char c : digits.toCharArray()) {
            Views.withText(a.getWindow().getDecorView(), String.valueOf(c)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fiveWrongPinsLogOutAndOpenTheLoginGate() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800003061", "secret61");
            AppUseStateShareService.ausss = null;
            AppUseStateShareService.getInstance().setOpenMyPD(true);
            AppUseStateShareService.getInstance().setMyPDedit("2580");
            // as the lifecycle guard opens it on a return from the background
            OpenPdActivity a = Robolectric.buildActivity(OpenPdActivity.class,
                    new Intent().putExtra(OpenPdActivity.FORBIDDEN_BACK, true)).setup().get();
            for (int i = 1; i <= 4; i++) {
                type(a, "1111");
                assertTrue(UserSystemUtil.hasUserLogin());
            }
            assertEquals(a.getString(R.string.read_pwd_iswrong, 1), ShadowToast.getTextOfLatestToast());

            type(a, "1111");
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertFalse(UserSystemUtil.hasUserLogin());
            assertFalse(AppUseStateShareService.getInstance().isOpenMyPD());
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    a.getString(R.string.common_ok)).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(AccessControlActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
