package com.welveza.patientMedPlus.patientRecipe.drug;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.patientMedPlus.patientRecipe.model.DrugBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchDrugActivityTest {

    private static SearchDrugActivity search(String text) {
        // as the prescription's "add drug" opens it
        Activity recipe = Robolectric.buildActivity(Activity.class).setup().get();
        SearchDrugActivity.addDrug(recipe);
        SearchDrugActivity search = Robolectric.buildActivity(SearchDrugActivity.class, shadowOf(recipe).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(R.id.search_input_view);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void aFoundDrugIsSetUpAndHandedBackToThePrescription() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700040001", "secret01");
            app.backend().seed("-", "drug", "{\"drugNo\":\"D1\",\"proprietaryName\":\"Glucophage\",\"popularName\":\"Metformin\",\"drugStandard\":\"0.5g*20\","
                    + "\"drugUnit\":\"盒\",\"dosageTimes\":\"[\\\"每日\\\",\\\"2\\\",\\\"次\\\"]\",\"dosageCount\":1,\"dosageUnit\":\"片\",\"drugUsage\":\"口服\",\"drugCount\":1}");
            app.backend().seed("-", "drug", "{\"drugNo\":\"D2\",\"proprietaryName\":\"Norvasc\",\"popularName\":\"Amlodipine\"}");
            SearchDrugActivity search = search("metformin");
            RecyclerView list = search.findViewById(R.id.teamSearch_recycler_view);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.getChildAt(0).findViewById(R.id.btn_add).performClick();

            Intent addIntent = shadowOf(search).getNextStartedActivity();
            AddDrugActivity add = Robolectric.buildActivity(AddDrugActivity.class, addIntent).setup().get();
            add.findViewById(R.id.count_add).performClick();
            add.findViewById(R.id.btn_add).performClick();
            shadowOf(search).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

            assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            DrugBean drug = shadowOf(search).getResultIntent().getParcelableExtra(AddDrugActivity.KEY_DRUG);
            assertEquals("D1", drug.getDrugNo());
            assertEquals(2, drug.getDrugCount());
            assertEquals("[\"每日\",\"2\",\"次\"]", drug.getDosageTimes());
        }
    }

    @Test
    public void aSearchWithoutHitsSaysSo() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700040002", "secret02");
            app.backend().seed("-", "drug", "{\"drugNo\":\"D2\",\"proprietaryName\":\"Norvasc\",\"popularName\":\"Amlodipine\"}");
            SearchDrugActivity search = search("insulin");
            LocalApp.idleUntil(() -> "暂无搜索结果".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((RecyclerView) search.findViewById(R.id.teamSearch_recycler_view)).getAdapter().getItemCount());
        }
    }
}
