package com.welveza.followup.prescriptionPlus.prescriptionDetail.drug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.prescriptionPlus.module.Drug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Drugs found by name are offered for the prescription; one already on it can't be added twice; an added one goes back. */
@RunWith(RobolectricTestRunner.class)
public class SearchDrugActivityTest {

    @Test
    public void foundDrugIsAddedToThePrescriptionAndAnAddedOneIsMarked() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700090003", "secret03");
            app.backend().seed("-", "drug", "{\"drugNo\":\"F1\",\"proprietaryName\":\"Glucophage\",\"popularName\":\"Metformin\",\"drugStandard\":\"0.5g*20\","
                    + "\"drugUnit\":\"盒\",\"dosageTimes\":\"[\\\"每日\\\",\\\"2\\\",\\\"次\\\"]\",\"dosageCount\":1,\"dosageUnit\":\"片\",\"drugUsage\":\"口服\",\"drugCount\":1}");
            app.backend().seed("-", "drug", "{\"drugNo\":\"F2\",\"proprietaryName\":\"Glucobay\",\"popularName\":\"Acarbose\"}");
            app.backend().seed("-", "drug", "{\"drugNo\":\"F3\",\"proprietaryName\":\"Norvasc\",\"popularName\":\"Amlodipine\"}");
            Drug onPrescription = new Drug();
            onPrescription.setDrugNo("F2");
            ArrayList<Drug> added = new ArrayList<>();
            added.add(onPrescription);
            // as the prescription's "add drug" does
            SearchDrugActivity search = Seeds.opened(SearchDrugActivity.class,
                    prescription -> SearchDrugActivity.addDrug(prescription, added));
            EditText input = search.findViewById(R.id.search_input_view);
            input.setText("gluco");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            RecyclerView list = search.findViewById(R.id.teamSearch_recycler_view);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 2);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);

            Button addF1 = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                Button b = list.getChildAt(i).findViewById(R.id.btn_add);
                if (b.isEnabled()) {
                    addF1 = b;
                } else {
                    assertEquals("已添加", b.getText().toString());
                }
            }
            addF1.performClick();
            Intent addIntent = shadowOf(search).getNextStartedActivity();
            AddDrugActivity add = Robolectric.buildActivity(AddDrugActivity.class, addIntent).setup().get();
            add.findViewById(R.id.btn_add).performClick();
            shadowOf(search).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

            assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            Drug drug = shadowOf(search).getResultIntent().getParcelableExtra(AddDrugActivity.KEY_DRUG);
            assertEquals("F1", drug.getDrugNo());
            assertTrue(search.isFinishing());
        }
    }
}
