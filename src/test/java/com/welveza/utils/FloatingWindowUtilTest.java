package com.welveza.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the patient list shows over itself once after the start: an ad (none here), else once a day the
 * "turn on notifications" dialog while they are off, else the first high-priority notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class FloatingWindowUtilTest {

    private static boolean showing(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && Views.withText(d.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void patientListShowsThePushDialogOnceADayThenTheHighNotice() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            long user = app.signIn("13700070003", "secret03");
            app.backend().seed(String.valueOf(user), "notice",
                    "{\"id\":501,\"tagId\":1,\"title\":\"Clinic closed\",\"content\":\"On Friday\",\"priority\":1}");
            app.backend().seed(String.valueOf(user), "notice",
                    "{\"id\":502,\"tagId\":1,\"title\":\"Low news\",\"content\":\"-\",\"priority\":0}");
            Context context = RuntimeEnvironment.getApplication();
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
            MySharedPreferences.setShowAD(true); // as the start sets it
            MySharedPreferences.setTrainActive(true);
            MySharedPreferences.setTrainProjectId("home");
            MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("isJump", true)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LocalApp.idleUntil(() -> showing("开启通知"));
            assertFalse(MySharedPreferences.getShowAD());
            Dialog push = ShadowDialog.getLatestDialog();
            push.dismiss();

            // the same day: no second push dialog, but the high notice (and only that one)
            FloatingWindowUtil.showFloatingWindow(tab);
            LocalApp.idleUntil(() -> showing("Clinic closed"));
            Dialog notice = ShadowDialog.getLatestDialog();
            assertNotNull(Views.withText(notice.getWindow().getDecorView(), "On Friday"));
        }
    }
}
