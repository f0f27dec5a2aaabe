package com.drarorel.dossier.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.XslActivityManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Test support: runs the app from its launcher as Android does and follows the activities it
 * starts, one after another, until a screen waits for the user.
 */
public final class Launch {

    /** The activity classes started so far, in order. */
    public final List<String> chain = new ArrayList<>();
    public Activity screen;

    /**
     * Starts MainLoadingActivity from the launcher intent, in a fresh process as far as the app's
     * process-wide state goes (tests share one JVM), and follows the chain.
     */
    public static Launch fromLauncher() throws Exception {
        Field isInit = ExtraWorkInitHelper.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        AppUseStateShareService.ausss = null;
        Field stack = XslActivityManager.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(XslActivityManager.getInstance())).clear();
        Launch l = new Launch();
        l.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainLoadingActivity.class));
        return l.follow();
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        chain.add(c.getName());
        screen = Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Runs the main looper (its clock moves on, so delays and countdowns pass) and the app's
     * background threads, opening each activity the app starts, until nothing new starts for
     * 8 s of app time and 1.5 s of real time.
     */
    public Launch follow() throws Exception {
        long quietSince = System.currentTimeMillis();
        int quietTicks = 0;
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                quietSince = System.currentTimeMillis();
                quietTicks = 0;
            } else if (++quietTicks > 80 && System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
            Thread.sleep(10);
        }
        return this;
    }

    /** Clicks the shown view (in the latest dialog if one shows, else in the screen) with this text, then follows on. */
    public Launch click(String text) throws Exception {
        View v = Views.withText(root(), text);
        if (v == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + describe());
        }
        v.performClick();
        return follow();
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : screen.getWindow().getDecorView();
    }


    /** The texts the screen and its dialog show. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Views.texts(screen.getWindow().getDecorView(), out);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            Views.texts(d.getWindow().getDecorView(), out);
        }
        return out;
    }


    public String describe() {
        Dialog d = ShadowDialog.getLatestDialog();
        return screen.getClass().getName() + (d != null && d.isShowing() ? " with dialog " + d.getClass().getName() : "")
                + "\n           texts: " + texts();
    }
}
