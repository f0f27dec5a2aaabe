package com.welveza.medchart.patientnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.model.Chart_Timeline;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.patientnote.headerview.EditNoteHeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditNoteActivityTest {

    private static EditNoteHeaderView header(View v) {
        if (v instanceof EditNoteHeaderView) {
            return (EditNoteHeaderView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditNoteHeaderView h = header(((ViewGroup) v).getChildAt(i));
                if (h != null) {
                    return h;
                }
            }
        }
        return null;
    }

    @Test
    public void typedCourseNoteIsStoredOnLeaving() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009071", "secret71");
            com.welveza.followup.application.XSLApplicationLike.init(org.robolectric.RuntimeEnvironment.getApplication()); // as the app start does
            Seeds.record("rec-d4", "Qin Shi");
            MedicalRecordDetailActivity detail = Seeds.recordScreen("rec-d4");

            detail.findViewById(R.id.add_note).performClick();
            EditNoteActivity note = Robolectric.buildActivity(EditNoteActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            View root = note.getWindow().getDecorView();
            LocalApp.idleUntil(() -> {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 1920);
                return header(root) != null;
            });
            ((EditText) header(root).getChildAt(1)).setText("Fever went down");
            note.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

            ArrayList<Chart_Timeline> notes = Chart_TimelineDao.getInstance().findAttachMedicalrecorduid("rec-d4");
            assertEquals(1, notes.size());
            assertEquals("Fever went down", notes.get(0).getItemcontent());
        }
    }
}
