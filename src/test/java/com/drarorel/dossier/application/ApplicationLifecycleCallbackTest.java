package com.drarorel.dossier.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.SettingActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The lifecycle guard the application registers: with the app lock on, a return from the background asks for the PIN. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationLifecycleCallbackTest {

    @Test
    public void returnFromTheBackgroundOpensTheLockScreen() {
        Context app = XSLApplicationLike.getInstance();
        UserInfoSharedPreference.saveSession(app, 3030, "token-3030", "13800003030", "secret30");
        AppUseStateShareService.ausss = null;
        AppUseStateShareService.getInstance().setOpenMyPD(true);
        AppUseStateShareService.getInstance().setMyPDedit("2580");
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();

        // stopped while the app stays in front (another of its screens): no lock
        screen.pause().stop().restart().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());

        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        screen.pause().stop();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        screen.restart().resume();
        Intent lock = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(OpenPdActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra(OpenPdActivity.FORBIDDEN_BACK, false));
    }
}
