package com.seltetro.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.push.model.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Legacy data migration: the completion push on the migration screen, and the history screen it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class MigrationTest {

    private static PushMessage push(String content) {
        PushMessage message = new PushMessage();
        message.setContent(content);
        return message;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void completionPushReenablesMigrationAndTellsTheResult() {
        MigrationActivity activity = Robolectric.buildActivity(MigrationActivity.class).setup().get();
        View button = activity.findViewById(R.id.migration_button_migrate);
        activity.disableMigrateButton();

        MigrationEventBus.pushArraived(push("{\"msgType\":\"16\",\"message\":\"迁移完成\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
        assertEquals("迁移完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushThatIsNotJsonIsSkipped() {
        Robolectric.buildActivity(MigrationActivity.class).setup();
        MigrationEventBus.pushArraived(push("迁移中"));
        MigrationEventBus.pushArraived(push("{\"msgType\":\"16\",\"message\":\"迁移完成\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("迁移完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushTapShowsCompletionAndEmptyHistory() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800008" + "01", "secret01");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            MigrationRecordsActivity.go(caller, 1, "迁移完成");
            Intent tap = shadowOf(caller).getNextStartedActivity();
            MigrationRecordsActivity activity = Robolectric.buildActivity(MigrationRecordsActivity.class, tap).setup().get();
            boolean shown = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                shown |= shows(dialog.getWindow().getDecorView(), "迁移完成");
            }
            assertTrue(shown);
            View empty = activity.findViewById(R.id.migration_record_tv_empty);
            LocalApp.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void startedMigrationIsListedAndAllowsAnother() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800008" + "02", "secret02");
            MigrationActivity activity = Robolectric.buildActivity(MigrationActivity.class).setup().get();
            assertNull(Views.shown(activity, "网络连接不可用，点击重试"));
            View button = activity.findViewById(R.id.migration_button_migrate);
            button.performClick();
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog ask = ShadowDialog.getLatestDialog();
            Views.withText(ask.getWindow().getDecorView(), activity.getString(R.string.common_ok)).performClick();
            LocalApp.idleUntil(() -> !button.isEnabled());

            MigrationRecordsActivity records = Robolectric.buildActivity(MigrationRecordsActivity.class).setup().get();
            View list = records.findViewById(R.id.migration_record_recycler_view);
            LocalApp.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return shows(list, "迁移完成");
            });

            ActivityController<MigrationActivity> again = Robolectric.buildActivity(MigrationActivity.class).create().start();
            again.get().disableMigrateButton();
            View next = again.resume().get().findViewById(R.id.migration_button_migrate);
            LocalApp.idleUntil(next::isEnabled);
        }
    }
}
