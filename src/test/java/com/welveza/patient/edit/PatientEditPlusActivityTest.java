package com.welveza.patient.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.patient.R;
import com.welveza.patient.duplicate.PatientDuplicateActivity;
import com.welveza.patient.edit.views.PatientCustomInputView;
import com.welveza.patient.main.PatientDetailPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class PatientEditPlusActivityTest {

    private static Patient saved(String name) throws Exception {
        return Seeds.patient(new JSONObject().fluentPut("name", name));
    }

    private static PatientEditPlusActivity open(int patientId) throws Exception {
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        PatientEditPlusActivity.go(from, patientId, null, 0, null);
        PatientEditPlusActivity screen = Robolectric.buildActivity(PatientEditPlusActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ViewGroup fields = screen.findViewById(R.id.parent_layout);
        LocalApp.idleUntil(() -> fields.getChildCount() == 2);
        return screen;
    }

    private static PatientCustomInputView field(Activity screen, int i) {
        return (PatientCustomInputView) ((ViewGroup) screen.findViewById(R.id.parent_layout)).getChildAt(i);
    }

    /** The duplicate list that the screen opened, once a row shows this text. */
    private static PatientDuplicateActivity duplicatesShowing(Activity screen, String text) throws Exception {
        PatientDuplicateActivity list = Robolectric.buildActivity(PatientDuplicateActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.duplicate_recycler_view);
        LocalApp.idleUntil(() -> {
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 2000);
            return Views.withText(rows, text) != null;
        });
        return list;
    }

    private static void save(Activity screen) {
        ((TopBarView) screen.findViewById(R.id.title_bar)).getSaveView().performClick();
    }

    @Test
    public void newPatientIsSavedAndItsDetailOpens() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009011", "secret11");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            PatientEditPlusActivity screen = open(0);
            field(screen, 0).getInputEdit().getEditText().setText("Zhao Liu");
            field(screen, 1).getInputEdit().getEditText().setText("13912345678");
            save(screen);
            LocalApp.idleUntil(screen::isFinishing);

            Intent detail = shadowOf(screen).getNextStartedActivity();
            assertEquals(PatientDetailPlusActivity.class.getName(), detail.getComponent().getClassName());
            Patient shown = detail.getParcelableExtra("patient");
            AtomicReference<Patient> stored = new AtomicReference<>();
            PatientTools.getPatient(screen, shown.getId(), false, false).subscribe(stored::set);
            LocalApp.idleUntil(() -> stored.get() != null);
            assertEquals("Zhao Liu", stored.get().getName());
            assertEquals("13912345678", stored.get().getTelephone());
        }
    }

    @Test
    public void editedPatientIsStoredUnderItsIdWhileASecondEditorSeesWhoIsEditing() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009012", "secret12");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            Patient patient = saved("Qian Qi");
            PatientEditPlusActivity first = open(patient.getId());
            PatientEditPlusActivity second = open(patient.getId());
            String editing = second.getString(R.string.patient_note_edit, "13800009012");
            LocalApp.idleUntil(() -> Views.shown(second, editing) != null);
            first.onBackPressed();
            LocalApp.idleUntil(first::isFinishing);

            PatientEditPlusActivity screen = open(patient.getId()); // the first editor left: this one edits
            assertNull(Views.shown(screen, editing));
            assertEquals("Qian Qi", field(screen, 0).getText());
            field(screen, 0).getInputEdit().getEditText().setText("Qian Qiqi");
            save(screen);
            LocalApp.idleUntil(screen::isFinishing);

            AtomicReference<Patient> stored = new AtomicReference<>();
            PatientTools.getPatient(screen, patient.getId(), false, false).subscribe(stored::set);
            LocalApp.idleUntil(() -> stored.get() != null);
            assertEquals("Qian Qiqi", stored.get().getName());
            assertNull(Views.shown(open(patient.getId()), editing)); // the save ended the edit
        }
    }

    @Test
    public void requiredNameLeftEmptyIsNotSent() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009013", "secret13");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            PatientEditPlusActivity screen = open(0);
            save(screen);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.isFinishing());
            assertEquals(View.VISIBLE, field(screen, 0).findViewById(R.id.p_edit_input_tips_view).getVisibility());
        }
    }

    @Test
    public void duplicateNameWarnsAndListsTheOtherPatient() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009014", "secret14");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            saved("Sun Ba");
            PatientEditPlusActivity screen = open(0);
            field(screen, 0).getInputEdit().getEditText().setText("Sun Ba");
            save(screen);
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续保存") != null);
            assertFalse(screen.isFinishing());

            ShadowDialog.getLatestDialog().dismiss();
            screen.findViewById(R.id.ll_for_tips).performClick();
            PatientDuplicateActivity list = duplicatesShowing(screen, "Sun Ba");
            // the list alone: no network-error bar and no empty text
            assertNull(Views.shown(list, "网络连接不可用"));
            assertNull(Views.shown(list, "哎呀，网络错误啦"));
            assertFalse(list.findViewById(R.id.tv_no_patient).isShown());
        }
    }

    @Test
    public void editedDuplicateShowsTheBannerAndItsListNamesTheMatchedFields() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009015", "secret15");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            JSONObject same = new JSONObject().fluentPut("name", "Zhou Jiu").fluentPut("telephone", "13911112222");
            Seeds.patient(same.clone());
            Patient edited = Seeds.patient(same);
            PatientEditPlusActivity screen = open(edited.getId());
            View banner = screen.findViewById(R.id.ll_for_tips);
            LocalApp.idleUntil(banner::isShown);

            banner.performClick();
            duplicatesShowing(screen, "重复字段：姓名、手机号");
        }
    }
}
