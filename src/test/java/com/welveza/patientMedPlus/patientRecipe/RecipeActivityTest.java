package com.welveza.patientMedPlus.patientRecipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.views.TopBarView;
import com.obleren.xDesign.textInputLayout.XSLTextInputLayout;
import com.seltetro.http.HttpClient;
import com.drarorel.dossier.R;
import com.welveza.patientMedPlus.patientRecipe.custom.CustomActivity;
import com.welveza.patientMedPlus.patientRecipe.custom.DrugUsageDialog;
import com.welveza.patientMedPlus.patientRecipe.drug.AddDrugActivity;
import com.welveza.patientMedPlus.patientRecipe.model.DrugBean;
import com.welveza.patientMedPlus.patientRecipe.model.RecipeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

    /** A prescription as the follow-up chat leaves it for the doctor: patient and one drug, no diagnosis yet. */
    private static void prescription(String no) {
        DrugBean drug = new DrugBean();
        drug.setProprietaryName("Aspirin");
        drug.setPopularName("ASA");
        drug.setDrugUsage("oral");
        drug.setDosageTimes("[\"daily\",\"3\",\"times\"]");
        drug.setDosageCount(1);
        drug.setDosageUnit("tablet");
        drug.setDrugCount(1);
        drug.setDrugUnit("box");
        RecipeBean recipe = new RecipeBean();
        recipe.setPatientName("Lin Yi");
        recipe.setDrugs(Collections.singletonList(drug));
        HttpClient.getHospitalOnlinePrescriptionService().updateRecipeBean(no, recipe).toBlocking().first();
    }

    private static RecipeBean stored(String no) {
        return HttpClient.getHospitalOnlinePrescriptionService().getRecipeBean(no).toBlocking().first().getData();
    }

    private static View shown(Activity screen, String text) {
        return shown(screen.getWindow().getDecorView(), text);
    }

    private static View shown(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 3000);
        return Views.withText(root, text);
    }

    /** The editor opened as the scheme patient/prescription?isEdit=true opens it (type unknown: the chooser first). */
    private static RecipeActivity edit(String no) {
        Activity chat = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        RecipeRouteActivity.goEdit(chat, no, null, false);
        RecipeRouteActivity route = Robolectric.buildActivity(RecipeRouteActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        route.findViewById(R.id.tv_1).performClick();
        assertTrue(route.isFinishing());
        return Robolectric.buildActivity(RecipeActivity.class, shadowOf(route).getNextStartedActivity()).setup().get();
    }

    @Test
    public void diagnosedSignedRecipeWithEditedDrugIsSaved() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009051", "secret51");
            prescription("RX-51");
            RecipeActivity recipe = edit("RX-51");
            LocalApp.idleUntil(() -> shown(recipe, "Aspirin-ASA") != null);

            View row = shown(recipe, "Aspirin-ASA");
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            Intent drugIntent = shadowOf(recipe).getNextStartedActivity();
            AddDrugActivity drug = Robolectric.buildActivity(AddDrugActivity.class, drugIntent).setup().get();
            drug.findViewById(R.id.count_add).performClick();

            // a usage phrase saved through the custom screen shows in the usage dialog and is picked
            drug.findViewById(R.id.usage).performClick();
            Dialog usage = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            shown(usage.getWindow().getDecorView(), "Custom").performClick();
            Intent customIntent = shadowOf(drug).getNextStartedActivity();
            CustomActivity custom = Robolectric.buildActivity(CustomActivity.class, customIntent).setup().get();
            ((EditText) custom.findViewById(R.id.custom_input_view)).setText("饭后温水送服");
            ((TopBarView) custom.findViewById(R.id.top_bar)).getSaveView().performClick();
            LocalApp.idleUntil(custom::isFinishing);
            shadowOf(drug).receiveResult(customIntent, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
            shown(usage.getWindow().getDecorView(), "饭后温水送服").performClick();
            shown(usage.getWindow().getDecorView(), "确定").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("饭后温水送服", ((TextView) drug.findViewById(R.id.usage)).getText().toString());
            drug.findViewById(R.id.btn_add).performClick();
            assertTrue(drug.isFinishing());
            shadowOf(recipe).receiveResult(drugIntent, Activity.RESULT_OK, shadowOf(drug).getResultIntent());

            ((XSLTextInputLayout) recipe.findViewById(R.id.til_recipe_diagnose)).getEditText().setText("Fever");
            recipe.findViewById(R.id.sign).performClick();
            recipe.findViewById(R.id.btn_save).performClick();
            LocalApp.idleUntil(recipe::isFinishing);

            RecipeBean saved = stored("RX-51");
            assertEquals("Fever", saved.getDiagnosisRemark());
            assertEquals("ELECTRONIC", saved.getPrescriptionType());
            assertFalse(saved.getDoctorSignature().isEmpty());
            assertEquals(2, saved.getDrugs().get(0).getDrugCount());
            assertEquals("饭后温水送服", saved.getDrugs().get(0).getDrugUsage());
        }
    }

    @Test
    public void usageTappedAgainStaysHighlighted() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            Activity screen = Robolectric.buildActivity(StateDescActivity.class).setup().get();
            int[] confirmed = {-1};
            DrugUsageDialog usage = new DrugUsageDialog(screen, new DrugUsageDialog.Listener() {
                @Override
                public void onCustom() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm(int position) {
                    confirmed[0] = position;
                }
            });
            usage.setTags(Arrays.asList("oral", "topical"));
            usage.show();
            TextView oral = (TextView) shown(usage.getWindow().getDecorView(), "oral");
            oral.performClick();
            oral.performClick();
            assertEquals(screen.getColor(R.color.xsl_main), oral.getCurrentTextColor());
            shown(usage.getWindow().getDecorView(), "确定").performClick();
            assertEquals(0, confirmed[0]);
        }
    }

    @Test
    public void recipeWithoutDiagnosisIsNotSent() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009052", "secret52");
            prescription("RX-52");
            RecipeActivity recipe = edit("RX-52");
            LocalApp.idleUntil(() -> shown(recipe, "Aspirin-ASA") != null);
            recipe.findViewById(R.id.sign).performClick();
            recipe.findViewById(R.id.btn_save).performClick();
            assertFalse(recipe.isFinishing());
            assertEquals(null, stored("RX-52").getDoctorSignature());
        }
    }
}
