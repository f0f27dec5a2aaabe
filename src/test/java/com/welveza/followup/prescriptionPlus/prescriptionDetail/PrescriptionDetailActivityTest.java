package com.welveza.followup.prescriptionPlus.prescriptionDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.usercenter.utils.security.Md5Encrypt;
import com.google.gson.Gson;
import com.obleren.xDesign.alert.PinDialog;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.utils.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionDetailActivityTest {

    /** A prescription the doctor sent earlier with the pharmacist's answer, which comes from outside the app (seed). */
    private static String stored(LocalApp app, long user, String auditStatus) {
        PrescriptionsBean bean = new PrescriptionsBean();
        bean.setPrescriptionNo("rx-" + auditStatus);
        bean.setPatientId(52);
        bean.setPatientName("Li Lei");
        bean.setDoctorName("Dr. Zhou");
        bean.setAuditStatus(auditStatus);
        DiagnoseBean diagnose = new DiagnoseBean();
        diagnose.setPathemaName("Hypertension");
        bean.setDiagnoses(new ArrayList<>(Collections.singletonList(diagnose)));
        ArrayList<Drug> drugs = new ArrayList<>();
        for (String[] name : new String[][]{{"Norvasc", "Amlodipine"}, {"Glucophage", "Metformin"}}) {
            Drug drug = new Drug();
            drug.setProprietaryName(name[0]);
            drug.setPopularName(name[1]);
            drug.setDosageTimes("[\"早\",\"晚\"]");
            drug.setDrugCount(1);
            drugs.add(drug);
        }
        bean.setDrugs(drugs);
        bean.setDiagnosisProofs(new ArrayList<>(Collections.singletonList("proofs/first-visit.jpg")));
        app.backend().seed(String.valueOf(user), "prescription", new Gson().toJson(bean));
        return bean.getPrescriptionNo();
    }

    private static PrescriptionDetailActivity open(String auditStatus, String prescriptionNo) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PrescriptionDetailActivity.startForResult(host, auditStatus, prescriptionNo);
        return Robolectric.buildActivity(PrescriptionDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void auditedPrescriptionOpensReadOnly() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            long user = app.signIn("13800000601", "secret01");
            PrescriptionDetailActivity detail = open("PASS", stored(app, user, "PASS"));
            LocalApp.idleUntil(() -> {
                TextView doctor = detail.findViewById(R.id.tv_doctor);
                return doctor != null && "Dr. Zhou".contentEquals(doctor.getText());
            });
            assertNull(detail.findViewById(R.id.send_btn));
            // its drugs, one row each
            assertNotNull(Views.shown(detail, "Norvasc-Amlodipine"));
            assertNotNull(Views.shown(detail, "Glucophage-Metformin"));
            assertEquals(2, ((RecyclerView) detail.findViewById(R.id.preview_recycle)).getChildCount());
        }
    }

    @Test
    public void rejectedPrescriptionIsResubmittedSignedWithTheHashedPin() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            long user = app.signIn("13800000602", "secret02");
            String no = stored(app, user, "REJECT");
            PrescriptionDetailActivity detail = open("REJECT", no);
            LocalApp.idleUntil(() -> {
                Button send = detail.findViewById(R.id.send_btn);
                return send != null && "修改处方".contentEquals(send.getText());
            });
            Button send = detail.findViewById(R.id.send_btn);
            send.performClick();
            assertEquals("发送处方", send.getText().toString());
            assertTrue(send.isEnabled());

            send.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PinDialog pin = (PinDialog) ShadowDialog.getLatestDialog();
            assertTrue(pin.isShowing());
            Views.first(pin.getWindow().getDecorView(), EditText.class).setText("246810");
            LocalApp.idleUntil(detail::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

            PrescriptionsBean sent = HttpClient.getHospitalOnlinePrescriptionService().getRecipeBeanContext(no)
                    .toBlocking().first().getData();
            assertEquals(Md5Encrypt.md5("246810"), sent.getPinCode());
            assertEquals("PENDING", sent.getAuditStatus()); // sent again: under review anew
        }
    }

    @Test
    public void aProofKeptOnThePhoneOpensFromItsLocalCopy() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            long user = app.signIn("13800000603", "secret03");
            File copy = new File(IOUtils.getLocalFilePath("proofs/first-visit.jpg"));
            copy.getParentFile().mkdirs();
            Files.write(copy.toPath(), new byte[]{1});
            PrescriptionDetailActivity detail = open("PASS", stored(app, user, "PASS"));
            LocalApp.idleUntil(() -> {
                RecyclerView proofs = detail.findViewById(R.id.rl_preview_attach);
                return proofs != null && proofs.getChildCount() == 1;
            });
            ((RecyclerView) detail.findViewById(R.id.rl_preview_attach)).getChildAt(0).findViewById(R.id.fiv).performClick();
            Intent browse = shadowOf(detail).getNextStartedActivity();
            assertEquals(BrowseImageActivity.class.getName(), browse.getComponent().getClassName());
            assertEquals(Collections.singletonList("file://" + copy.getPath()), browse.getStringArrayListExtra("urls"));
        }
    }
}
