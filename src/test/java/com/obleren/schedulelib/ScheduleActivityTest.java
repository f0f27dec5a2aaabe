package com.obleren.schedulelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.schedulelib.http.ScheduleServiceUtils;
import com.obleren.schedulelib.model.ScheduleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Schedule calendar: a stored item is listed on its day; opened from the list it is deleted; a day lists all its items. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    @Test
    public void listedItemIsOpenedAndDeleted() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800004001", "secret01");
            ScheduleBean.Items item = new ScheduleBean.Items();
            item.setContent("Case review");
            item.setStartTime(ScheduleEditActivityTest.laterToday(1));
            item.setEndTime(ScheduleEditActivityTest.laterToday(2));
            ScheduleActivity probe = Robolectric.buildActivity(ScheduleActivity.class).get();
            java.util.concurrent.atomic.AtomicReference<Integer> id = new java.util.concurrent.atomic.AtomicReference<>();
            ScheduleServiceUtils.createSchedule(probe, item).subscribe(id::set);
            LocalApp.idleUntil(() -> id.get() != null);

            ScheduleActivity calendar = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
            RecyclerView list = calendar.findViewById(R.id.rv_schedule);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() > 0);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            android.view.View row = Views.withText(list, "Case review");
            while (row.getParent() != list) {
                row = (android.view.View) row.getParent();
            }
            row.performClick();
            Intent open = shadowOf(calendar).getNextStartedActivity();
            assertEquals(ScheduleEditActivity.class.getName(), open.getComponent().getClassName());

            ScheduleEditActivity edit = Robolectric.buildActivity(ScheduleEditActivity.class, open).setup().get();
            EditText content = edit.findViewById(R.id.et_sch_content);
            LocalApp.idleUntil(() -> "Case review".contentEquals(content.getText()));
            edit.findViewById(R.id.tv_delete_remain).performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            LocalApp.idleUntil(edit::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

            // opened again (say from an old reminder), the item is gone on the server
            ScheduleEditActivity stale = Robolectric.buildActivity(ScheduleEditActivity.class, open).setup().get();
            LocalApp.idleUntil(stale::isFinishing);
            assertEquals("该日程已删除", ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void dayListsEveryItemUnderItsCount() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800004002", "secret02");
            ScheduleActivity probe = Robolectric.buildActivity(ScheduleActivity.class).get();
            java.util.concurrent.atomic.AtomicInteger made = new java.util.concurrent.atomic.AtomicInteger();
            for (int i = 1; i <= 21; i++) {
                ScheduleBean.Items item = new ScheduleBean.Items();
                item.setContent("Visit " + i);
                item.setStartTime(ScheduleEditActivityTest.laterToday(1));
                item.setEndTime(ScheduleEditActivityTest.laterToday(2));
                ScheduleServiceUtils.createSchedule(probe, item).subscribe(id -> made.incrementAndGet());
            }
            LocalApp.idleUntil(() -> made.get() == 21);

            ScheduleActivity calendar = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
            RecyclerView list = calendar.findViewById(R.id.rv_schedule);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() > 1);
            assertEquals(1 + 21, list.getAdapter().getItemCount()); // the header and the day's 21 items
        }
    }
}
