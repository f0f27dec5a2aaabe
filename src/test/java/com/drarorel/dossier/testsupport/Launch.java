package com.drarorel.dossier.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.dossier.medicalrecord.activity.main.MainLoadingActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.XslActivityManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Test support: runs the app from its launcher as Android does and follows the activities it
 * starts, one after another, until a screen waits for the user.
 */
public final class Launch {

    /** The activity classes started so far, in order. */
    public final List<String> chain = new ArrayList<>();
    public Activity screen;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /**
     * Starts MainLoadingActivity from the launcher intent, in a fresh process as far as the app's
     * process-wide state goes (tests share one JVM). Follow the chain on with to/until (or follow).
     */
    public static Launch fromLauncher() throws Exception {
        Field isInit = ExtraWorkInitHelper.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        AppUseStateShareService.ausss = null;
        // the department dictionary keeps the Application (its database folder) of the test that first used it
        Field departments = MediacalspecialityDao.class.getDeclaredField("INSTANCE");
        departments.setAccessible(true);
        departments.set(null, null);
        Field stack = XslActivityManager.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(XslActivityManager.getInstance())).clear();
        Launch l = new Launch();
        l.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainLoadingActivity.class));
        return l;
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        chain.add(c.getName());
        opened.add(Robolectric.buildActivity(c, intent).setup());
        screen = opened.get(opened.size() - 1).get();
    }

    /**
     * The user is back at the last opened screen of this class (the screens above it closed): it
     * stops and starts again, as Android does.
     */
    public Launch returnTo(Class<? extends Activity> screenClass) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i).get().getClass() == screenClass) {
                screen = opened.get(i).pause().stop().restart().resume().get();
                return this;
            }
        }
        throw new AssertionError(screenClass.getName() + " was not opened; chain " + chain);
    }

    /**
     * Runs the main looper (its clock moves on, so delays and countdowns pass) and the app's
     * background threads, opening each activity the app starts, until nothing new starts for
     * 8 s of app time and 1.5 s of real time (a guess, for the start command; tests wait with until/to).
     */
    public Launch follow() throws Exception {
        long quietSince = System.currentTimeMillis();
        int quietTicks = 0;
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            if (step()) {
                quietSince = System.currentTimeMillis();
                quietTicks = 0;
            } else if (++quietTicks > 80 && System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
        }
        return this;
    }

    /**
     * Follows the chain as follow() does until the condition holds, however long the app's
     * background work takes in real time (at most 60 s); tests wait on this, not on quiet time.
     */
    public Launch until(Predicate<Launch> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.test(this)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in 60 s; chain " + chain + "\n           at " + describe());
            }
            step();
        }
        return this;
    }

    /** Follows the chain until this screen is the one shown last. */
    public Launch to(Class<? extends Activity> screen) throws Exception {
        return until(l -> l.screen.getClass() == screen);
    }

    /** Follows the chain until the screen or its dialog shows this text. */
    public Launch toText(String text) throws Exception {
        return until(l -> l.texts().contains(text));
    }

    /** The main looper's clock moves on 100 ms; an activity the app started opens. True if one did. */
    private boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Thread.sleep(10);
        if (next != null && next.getComponent() != null) {
            open(next);
            return true;
        }
        return false;
    }

    /** Clicks the shown view (in the latest dialog if one shows, else in the screen) with this text. */
    public Launch click(String text) throws Exception {
        View v = Views.withText(root(), text);
        if (v == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + describe());
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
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
