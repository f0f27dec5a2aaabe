package com.welveza.medchart.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.testsupport.Launch;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisActivityTest {

    @Test
    public void addedDiagnosisIsStoredWithTheRecord() throws Exception {
        Seeds.record("rec-d2", "Gao Shan");
        MedicalRecordDetailActivity detail = Seeds.recordScreen("rec-d2");

        detail.findViewById(R.id.diagnose_layout).performClick();
        DiagnosisActivity screen = Robolectric.buildActivity(DiagnosisActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.search_editText)).setText("Hypertension");
        shadowOf(Looper.getMainLooper()).idle(); // the search as typed
        screen.findViewById(R.id.select_tv).performClick();
        ListView chosen = screen.findViewById(R.id.select_diagnosislist);
        assertEquals("Hypertension", ((EditText) chosen.getAdapter().getView(0, null, chosen).findViewById(R.id.diagons_name_tv)).getText().toString());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());

        ArrayList<MedicalRecordDiagnosis> stored = MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose("rec-d2");
        assertEquals(1, stored.size());
        assertEquals("Hypertension", stored.get(0).getDiagnose());

        // a record without a diagnosis is offered the ones used before
        Seeds.record("rec-d2c", null);
        DiagnosisActivity next = Robolectric.buildActivity(DiagnosisActivity.class,
                new android.content.Intent().putExtra("uid", "rec-d2c")).setup().get();
        ListView offered = next.findViewById(R.id.select_cases_list);
        assertEquals("Hypertension", ((TextView) offered.getAdapter().getView(0, null, offered).findViewById(R.id.atta_name_tv)).getText().toString());
    }

    @Test
    public void leavingWithUnaddedTextAsksFirst() {
        Seeds.record("rec-d2b", null);
        DiagnosisActivity screen = Robolectric.buildActivity(DiagnosisActivity.class,
                new android.content.Intent().putExtra("uid", "rec-d2b")).setup().get();
        ((EditText) screen.findViewById(R.id.search_editText)).setText("Gastritis");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose("rec-d2b").size());
    }

    @Test
    public void backWhileTheLeaveQuestionIsOpenKeepsTheScreen() {
        Seeds.record("rec-d2k", null);
        DiagnosisActivity screen = Robolectric.buildActivity(DiagnosisActivity.class,
                new android.content.Intent().putExtra("uid", "rec-d2k")).setup().get();
        ((EditText) screen.findViewById(R.id.search_editText)).setText("Gastritis");
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void typedSearchOffersAStandardDiagnosisThatIsPickedIntoTheRecord() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            // a returning user's start restores the reference dictionary (table Diagnose) before it moves on
            MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
            MySharedPreferences.setPrivacyRequestTime(TimeUtil.getTimeYMD());
            MySharedPreferences.saveLastVersion(XSLApplicationLike.getInstance(), XSLApplicationLike.appVersionInfo().versionCode);
            Launch.fromLauncher().to(AccessControlActivity.class);

            Seeds.record("rec-d2s", null);
            DiagnosisActivity screen = Robolectric.buildActivity(DiagnosisActivity.class,
                    new android.content.Intent().putExtra("uid", "rec-d2s")).setup().get();
            ((EditText) screen.findViewById(R.id.search_editText)).setText("Hyper");
            shadowOf(Looper.getMainLooper()).idle();
            ListView offered = screen.findViewById(R.id.select_cases_list);
            android.view.View row = offered.getAdapter().getView(0, null, offered);
            assertEquals("Hypertension", ((TextView) row.findViewById(R.id.atta_name_tv)).getText().toString());

            offered.performItemClick(row, 0, 0);
            ArrayList<MedicalRecordDiagnosis> stored = MedicalRecordDiagnosisDao.getInstance().noUserfindMedicalRecord_Diagnose("rec-d2s");
            assertEquals(1, stored.size());
            assertEquals("Hypertension", stored.get(0).getDiagnose());
        }
    }
}
