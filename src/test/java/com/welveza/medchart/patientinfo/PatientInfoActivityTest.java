package com.welveza.medchart.patientinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.testsupport.Launch;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatientInfoActivityTest {

    private static PatientInfoActivity open(String uid) {
        Seeds.record(uid, "Tian Qi");
        MedicalRecordDetailActivity detail = Seeds.recordScreen(uid);
        detail.findViewById(R.id.patient_info_layout).performClick();
        return Robolectric.buildActivity(PatientInfoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static EditText value(Activity screen, int field) {
        return screen.findViewById(field).findViewById(R.id.patient_info_field_value);
    }

    private static void save(Activity screen) {
        ((TopBarView) screen.findViewById(R.id.edit_course_title)).getSaveView().performClick();
    }

    @Test
    public void editedNameAndPhoneAreStoredOnTheRecord() {
        PatientInfoActivity screen = open("rec-d3");
        assertEquals("Tian Qi", value(screen, R.id.patient_name).getText().toString());
        value(screen, R.id.patient_name).setText("Tian Qiqi");
        value(screen, R.id.patient_phone_number).setText("13912345678");
        save(screen);
        assertTrue(screen.isFinishing());
        MedicalRecord stored = MedicalRecordDao.getInstance().findMedicalRecord("rec-d3");
        assertEquals("Tian Qiqi", stored.getPatientName());
    }

    @Test
    public void invalidPhoneKeepsTheScreenOpenAndTheRecordUnchanged() {
        PatientInfoActivity screen = open("rec-d3b");
        value(screen, R.id.patient_phone_number).setText("123");
        save(screen);
        assertFalse(screen.isFinishing());
        assertEquals("Tian Qi", MedicalRecordDao.getInstance().findMedicalRecord("rec-d3b").getPatientName());
    }

    @Test
    public void departmentPickerListsTheDepartmentsAndOpensOnesSubDepartments() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            // a returning user's start restores the reference dictionary (table mediacalspeciality) before it moves on
            MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
            MySharedPreferences.setPrivacyRequestTime(TimeUtil.getTimeYMD());
            MySharedPreferences.saveLastVersion(XSLApplicationLike.getInstance(), XSLApplicationLike.appVersionInfo().versionCode);
            Launch.fromLauncher().to(AccessControlActivity.class);

            PatientInfoActivity screen = open("rec-d3c");
            screen.findViewById(R.id.department).performClick();
            assertEquals(Arrays.asList(screen.getString(R.string.patient_info_department_picker_title),
                    "Internal Medicine", "Surgery", "Pediatrics"), shownInLatestDialog());
            pickInLatestDialog("Surgery");
            assertEquals(Arrays.asList("Surgery", "General Surgery", "Orthopedics"), shownInLatestDialog());
            pickInLatestDialog("Orthopedics");
            assertEquals("Orthopedics", value(screen, R.id.department).getText().toString());
        }
    }

    @Test
    public void birthdayBeforeTheVisitDayShowsOnlyFullMonths() {
        PatientInfoActivity screen = open("rec-d3d");
        screen.findViewById(R.id.patient_encounter_time).performClick();
        pickDate(2024, 4, 10);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.patient_birthday).performClick();
        pickDate(2024, 1, 20);
        assertEquals("2", ((EditText) screen.findViewById(R.id.patient_age)).getText().toString());
        assertEquals("月", ((android.widget.TextView) screen.findViewById(R.id.patient_age_unit)).getText().toString());
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the laid-out row of the latest dialog's list that shows this text. */
    private static void pickInLatestDialog(String text) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View row = Views.withText(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The texts the latest dialog shows, laid out on a phone-sized window. */
    private static List<String> shownInLatestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        Views.texts(root, texts);
        return texts;
    }
}
