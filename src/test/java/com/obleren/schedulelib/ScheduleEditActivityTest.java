package com.obleren.schedulelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.datepicker.DateFormatUtils;
import com.obleren.xDesign.scheme.XSLScheme;
import com.obleren.xDesign.textInputLayout.XSLTextInputLayout;
import com.seltetro.cooperation.SchemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEditActivityTest {

    private static ScheduleEditActivity newItem(Activity calendar, String text, long start, long end) {
        calendar.findViewById(R.id.tv_schedule_create).performClick();
        Intent intent = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ScheduleEditActivity.class.getName(), intent.getComponent().getClassName());
        ScheduleEditActivity edit = Robolectric.buildActivity(ScheduleEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_sch_content)).setText(text);
        ((XSLTextInputLayout) edit.findViewById(R.id.sch_edit_start_time_layout)).getInputEditText()
                .setText(DateFormatUtils.long2Str(start, true));
        ((XSLTextInputLayout) edit.findViewById(R.id.sch_edit_end_time_layout)).getInputEditText()
                .setText(DateFormatUtils.long2Str(end, true));
        edit.findViewById(R.id.tv_schedule_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /** A time later today, thirds of the way to midnight, so that a run just before midnight stays on its day. */
    static long laterToday(int thirds) {
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.add(java.util.Calendar.DAY_OF_MONTH, 1);
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        long now = System.currentTimeMillis();
        return now + (midnight.getTimeInMillis() - now) * thirds / 3;
    }

    @Test
    public void newScheduleIsSavedAndListedOnItsDay() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000034", "secret34");
            SchemeUtils.init(); // as the app start registers its link actions
            Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
            XSLScheme.go(from, "xsl://schedule/main");
            Intent open = shadowOf(from).getNextStartedActivity();
            assertEquals(ScheduleActivity.class.getName(), open.getComponent().getClassName());
            ScheduleActivity calendar = Robolectric.buildActivity(ScheduleActivity.class, open).setup().get();

            ScheduleEditActivity edit = newItem(calendar, "Ward round", laterToday(1), laterToday(2));
            LocalApp.idleUntil(edit::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

            ScheduleActivity again = Robolectric.buildActivity(ScheduleActivity.class, open).setup().get();
            RecyclerView list = again.findViewById(R.id.rv_schedule);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        }
    }

    @Test
    public void newScheduleIsDeletedFromTheListsMenu() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000035", "secret35");
            ScheduleActivity calendar = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
            ScheduleEditActivity edit = newItem(calendar, "Ward round", laterToday(1), laterToday(2));
            LocalApp.idleUntil(edit::isFinishing);

            ScheduleActivity again = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
            RecyclerView list = again.findViewById(R.id.rv_schedule);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);
            Views.row(again, "Ward round").performLongClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        }
    }

    @Test
    public void reminderTickedButNotConfirmedIsNotSaved() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13800000036", "secret36"));
            ScheduleActivity calendar = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
            calendar.findViewById(R.id.tv_schedule_create).performClick();
            ScheduleEditActivity edit = Robolectric.buildActivity(ScheduleEditActivity.class,
                    shadowOf(calendar).getNextStartedActivity()).setup().get();
            ((EditText) edit.findViewById(R.id.et_sch_content)).setText("Ward round");
            ((XSLTextInputLayout) edit.findViewById(R.id.sch_edit_start_time_layout)).getInputEditText()
                    .setText(DateFormatUtils.long2Str(laterToday(1), true));
            ((XSLTextInputLayout) edit.findViewById(R.id.sch_edit_end_time_layout)).getInputEditText()
                    .setText(DateFormatUtils.long2Str(laterToday(2), true));
            edit.findViewById(R.id.sch_edit_add_remaind).performClick();
            Views.withText(laidOutLatestDialog(), "确定").performClick(); // the default 5 minutes
            Thread.sleep(1100); // the add button takes one tap a second
            edit.findViewById(R.id.sch_edit_add_remaind).performClick();
            Views.withText(laidOutLatestDialog(), "15分钟前").performClick();
            ShadowDialog.getLatestDialog().cancel(); // touched outside, not confirmed
            edit.findViewById(R.id.tv_schedule_save).performClick();
            LocalApp.idleUntil(edit::isFinishing);
            assertEquals("[5]", app.backend().stored(userId, "schedule").get(0).get("reminder").toString());
        }
    }

    private static android.view.View laidOutLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root;
    }

    @Test
    public void startAfterEndIsRefusedBeforeSending() {
        Activity calendar = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        long start = System.currentTimeMillis() + 7_200_000L;
        ScheduleEditActivity edit = newItem(calendar, "Clinic", start, start - 3_600_000L);
        assertEquals("开始时间需小于结束时间，请重新选择", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
