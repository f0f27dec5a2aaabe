package com.welveza.followup.prescriptionPlus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.MediaStoreImages;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.google.gson.Gson;
import com.welveza.crowd.diagnose.activity.DiagnoseActivity;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.MediaXPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionActivityTest {

    private static Drug drug(String proprietaryName, String popularName) {
        Drug drug = new Drug();
        drug.setProprietaryName(proprietaryName);
        drug.setPopularName(popularName);
        drug.setDosageTimes("[\"早\",\"晚\"]");
        drug.setDrugCount(1);
        return drug;
    }

    /** The prescription page of this patient, as the chat's prescription menu opens it once the check passed. */
    private static PrescriptionActivity opened(String patientId) {
        FollowupPatient patient = new FollowupPatient();
        patient.setId(patientId);
        patient.setPatientName("Han Mei");
        return Seeds.opened(PrescriptionActivity.class, host -> PrescriptionActivity.start(host, patient, 3));
    }

    @Test
    public void historyRowShowsItsDrugs() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13800000604", "secret04"));
            PrescriptionsBean passed = new PrescriptionsBean();
            passed.setPatientId(54);
            passed.setAuditStatus("PASS");
            DiagnoseBean diagnose = new DiagnoseBean();
            diagnose.setPathemaName("Type 2 diabetes");
            passed.setDiagnoses(new ArrayList<>(Collections.singletonList(diagnose)));
            passed.setDrugs(new ArrayList<>(Arrays.asList(drug("Glucophage", "Metformin"), drug("Diamicron", "Gliclazide"))));
            app.backend().seed(me, "prescription", new Gson().toJson(passed)); // the pharmacist's answer: given from outside the app

            PrescriptionActivity screen = opened("54");
            LocalApp.idleUntil(() -> Views.shown(screen, "Type 2 diabetes") != null);
            RecyclerView drugs = Views.row(screen, "Type 2 diabetes").findViewById(R.id.rp);
            assertEquals(2, drugs.getChildCount());
            assertNotNull(Views.withText(drugs, "Glucophage-Metformin"));
            assertNotNull(Views.withText(drugs, "Diamicron-Gliclazide"));
        }
    }

    @Test
    public void addedDiagnosisAndDrugShowOnThePageBeingWritten() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000605", "secret05");
            PrescriptionActivity screen = opened("55");
            screen.findViewById(R.id.add_diagnose).performClick();
            DiagnoseBean gout = new DiagnoseBean();
            gout.setPathemaCode("M10.9");
            gout.setPathemaName("Gout");
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(DiagnoseActivity.INTENT_DIAGNOSE, gout));
            screen.findViewById(R.id.add_rp).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("drug", drug("Zyloric", "Allopurinol")));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(screen.findViewById(R.id.diagnose_recycle), Views.row(screen, "Gout").getParent());
            assertEquals(screen.findViewById(R.id.recipe_recycle), Views.row(screen, "Zyloric-Allopurinol").getParent());
        }
    }

    @Test
    public void newPrescriptionCopiedFromHistoryIsSentWithThePinAndAGalleryProofUploaded() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13800000603", "secret03"));
            PrescriptionsBean earlier = new PrescriptionsBean();
            earlier.setPatientId(53);
            earlier.setAuditStatus("PASS");
            DiagnoseBean diagnose = new DiagnoseBean();
            diagnose.setPathemaName("Gout");
            earlier.setDiagnoses(new ArrayList<>(Collections.singletonList(diagnose)));
            Drug drug = new Drug();
            drug.setProductName("Colchicine");
            drug.setDosageTimes("[\"早\"]");
            earlier.setDrugs(new ArrayList<>(Collections.singletonList(drug)));
            earlier.setDiagnosisProofs(new ArrayList<>(Collections.singletonList("proofs/visit.jpg")));
            app.backend().seed(me, "prescription", new Gson().toJson(earlier));

            PrescriptionActivity screen = opened("53");
            Button send = screen.findViewById(R.id.send_btn);
            assertEquals("发送处方", send.getText().toString());
            assertFalse(send.isEnabled());

            RecyclerView history = screen.findViewById(R.id.list);
            LocalApp.idleUntil(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 1);
            history.measure(0, 0);
            history.layout(0, 0, 1080, 1920);
            history.getChildAt(0).findViewById(R.id.btn_use).performClick();
            assertTrue(send.isEnabled());

            // a proof from the gallery: the add tile opens the app's picker, and it the system's, which hands back an image
            MediaStoreImages.register();
            String ward = MediaStoreImages.image("Camera", "ward.jpg", 100);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO", "android.permission.CAMERA");
            RecyclerView attach = screen.findViewById(R.id.rl_attach);
            attach.measure(0, 0);
            attach.layout(0, 0, 1080, 400);
            attach.getChildAt(0).findViewById(R.id.fiv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(MediaXPickerActivity.class.getName(), pick.getComponent().getClassName());
            Activity picker = Robolectric.buildActivity(MediaXPickerActivity.class, pick).setup().get();
            Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
            shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(ward))));
            LocalApp.idleUntil(picker::isFinishing);
            shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            String proof = MediaX.obtainMultipleResult(shadowOf(picker).getResultIntent()).get(0).getCompressPath();

            send.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Views.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("135790");
            LocalApp.idleUntil(screen::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

            List<PrescriptionsBean> all = HttpClient.getHospitalOnlinePrescriptionService()
                    .getDocPrescriptions("53", null, 1, 20).toBlocking().first().getData().getResult();
            assertEquals(2, all.size());
            assertEquals("Colchicine", all.get(0).getDrugs().get(0).getProductName());
            // the proof went out as the URL the upload was saved under, where the back end serves its bytes
            String served = app.backend().uploaded(new File(proof).getName());
            assertNotNull("the proof was uploaded", served);
            assertTrue(served, all.get(0).getDiagnosisProofs().stream().anyMatch(url -> served.endsWith("/files/" + url)));
            try (InputStream in = new URL(served).openStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    bytes.write(b);
                }
                assertArrayEquals(Files.readAllBytes(new File(proof).toPath()), bytes.toByteArray());
            }
        }
    }
}
