package com.welveza.followup.prescriptionPlus.prescriptionDetail.drug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.drug.custom.CustomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddDrugActivityTest {

    @Test
    public void customUsagePhraseIsSavedAndGoesIntoTheDrugLine() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000608", "secret08");
            Drug drug = new Drug();
            drug.setProprietaryName("Metformin");
            drug.setDosageTimes("[\"每日\",\"2\",\"次\"]");
            drug.setDosageCount(1);
            drug.setDrugCount(2);
            // as a drug row of the prescription being edited opens it
            AddDrugActivity add = Seeds.opened(AddDrugActivity.class, host -> AddDrugActivity.updateDrug(host, drug, 1));
            Button done = add.findViewById(R.id.btn_add);
            assertFalse(done.isEnabled());

            add.findViewById(R.id.usage).performClick();
            Dialog usage = ShadowDialog.getLatestDialog();
            Views.withText(usage.getWindow().getDecorView(), "Custom").performClick();
            Intent customIntent = shadowOf(add).getNextStartedActivity();
            CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, customIntent).setup().get();
            ((EditText) custom.findViewById(R.id.custom_input_view)).setText("After meals, with water");
            ((TopBarView) custom.findViewById(R.id.top_bar)).getSaveView().performClick();
            LocalApp.idleUntil(custom::isFinishing);
            shadowOf(add).receiveResult(customIntent, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());

            android.view.View sheet = usage.getWindow().getDecorView();
            Views.withText(sheet, "After meals, with water").performClick();
            // the picked phrase is laid out again before the user confirms it
            sheet.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
            sheet.layout(0, 0, 1080, sheet.getMeasuredHeight());
            Views.withText(sheet, "确定").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(done.isEnabled());
            done.performClick();
            Drug line = shadowOf(add).getResultIntent().getParcelableExtra("drug");
            assertEquals("After meals, with water", line.getDrugUsage());
            assertEquals(2, line.getDrugCount());
            assertEquals(1, shadowOf(add).getResultIntent().getIntExtra("drug_position", -1));

            assertTrue(HttpClient.getHospitalOnlinePrescriptionService().getDrugPhrase().toBlocking().first().getData()
                    .contains("After meals, with water"));
        }
    }

    @Test
    public void aCountTooLongForANumberIsCappedAndTheDrugIsAdded() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000609", "secret09");
            Drug drug = new Drug();
            drug.setProprietaryName("Metformin");
            drug.setDosageTimes("[\"每日\",\"2\",\"次\"]");
            drug.setDrugUsage("口服");
            drug.setDosageCount(1);
            drug.setDrugCount(2);
            AddDrugActivity add = Seeds.opened(AddDrugActivity.class, host -> AddDrugActivity.updateDrug(host, drug, 0));
            // a doctor keeps typing nines into the count
            ((EditText) add.findViewById(R.id.count)).setText("99999999999");
            add.findViewById(R.id.btn_add).performClick();
            assertEquals(AddDrugActivity.MAX_DRUG_COUNT,
                    ((Drug) shadowOf(add).getResultIntent().getParcelableExtra("drug")).getDrugCount());
        }
    }
}
