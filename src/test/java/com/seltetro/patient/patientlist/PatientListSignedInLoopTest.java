package com.seltetro.patient.patientlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.patient.edit.PatientEditPlusActivity;
import com.welveza.patient.edit.views.PatientCustomInputView;
import com.welveza.patient.main.PatientDetailPlusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The patient list loop: signed in, a patient added from the home list is listed there and read back by its detail. */
@RunWith(RobolectricTestRunner.class)
public class PatientListSignedInLoopTest {
    /** the adapter's row types: section header, patient */
    private static final int HEADER = 0, ITEM = 1;

    private static int row(RecyclerView recycler, int viewType) {
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            if (recycler.getAdapter().getItemViewType(i) == viewType) {
                return i;
            }
        }
        throw new AssertionError("no row of type " + viewType);
    }

    @Test
    public void patientAddedFromTheListIsListedAndReadBack() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800002001", "secret01");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            PatientListFragment list = new PatientListFragment();
            home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
            RecyclerView recycler = list.getView().findViewById(R.id.patient_recycler_view);
            PatientInfoAdapter adapter = (PatientInfoAdapter) recycler.getAdapter();
            LocalApp.idleUntil(() -> adapter.getItemCount() > 0);
            assertEquals(0, adapter.getPatientCount());

            // the header's add icon opens the create screen
            recycler.scrollToPosition(row(recycler, HEADER));
            shadowOf(Looper.getMainLooper()).idle();
            recycler.findViewHolderForAdapterPosition(row(recycler, HEADER)).itemView
                    .findViewById(R.id.tv_operation_icon).performClick();
            PatientEditPlusActivity edit = Robolectric.buildActivity(PatientEditPlusActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            ViewGroup fields = edit.findViewById(com.welveza.patient.R.id.parent_layout);
            LocalApp.idleUntil(() -> fields.getChildCount() == 2);
            ((PatientCustomInputView) fields.getChildAt(0)).getInputEdit().getEditText().setText("Li Lei");
            ((TopBarView) edit.findViewById(com.welveza.patient.R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(edit::isFinishing);

            // the list hears of the new patient and loads it from the server
            LocalApp.idleUntil(() -> adapter.getPatientCount() == 1);
            int item = row(recycler, ITEM);
            assertEquals("Li Lei", adapter.getItem(item).getPatientInfo().getName());

            // tapping it opens the detail, which reads the patient back from the server
            recycler.scrollToPosition(item);
            shadowOf(Looper.getMainLooper()).idle();
            recycler.findViewHolderForAdapterPosition(item).itemView.performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            PatientDetailPlusActivity detail = Robolectric.buildActivity(PatientDetailPlusActivity.class, open).setup().get();
            TextView name = detail.findViewById(com.welveza.patient.R.id.patient_name);
            LocalApp.idleUntil(() -> "Li Lei".contentEquals(name.getText()));
            assertEquals(View.VISIBLE, name.getVisibility());
        }
    }
}
