package com.welveza.followup.prescriptionPlus.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.http.HttpClient;
import com.welveza.followup.prescriptionPlus.module.Drug;
import com.welveza.followup.prescriptionPlus.module.PrescriptionsBean;
import com.welveza.followup.prescriptionPlus.prescriptionDetail.PrescriptionDetailActivity;
import com.welveza.followup.utils.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionManageActivityTest {

    private static PrescriptionManageActivity open(Activity host, String patientId) {
        PrescriptionManageActivity.start(host, patientId);
        return Robolectric.buildActivity(PrescriptionManageActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsTheSentPrescriptionUnderReviewAndOpensItWithItsAuditStatus() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000604", "secret04");
            PrescriptionsBean sent = new PrescriptionsBean(); // as the edit page sends it: no audit status
            sent.setPatientId(54);
            sent.setDrugs(new ArrayList<Drug>());
            long before = System.currentTimeMillis();
            String no = HttpClient.getHospitalOnlinePrescriptionService().openPrescription(sent).toBlocking().first().getData();
            long after = System.currentTimeMillis();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();

            PrescriptionManageActivity none = open(host, "99");
            LocalApp.idleUntil(() -> none.findViewById(R.id.swipe_refresh).getVisibility() == View.GONE
                    && none.findViewById(R.id.error_layout).getVisibility() == View.GONE
                    && none.findViewById(R.id.no_net_layout).getVisibility() == View.GONE);

            PrescriptionManageActivity manage = open(host, "54");
            RecyclerView list = manage.findViewById(R.id.list_prescription_manage);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // dated by the server when it was made (the test may run across midnight)
            String opened = ((TextView) list.getChildAt(0).findViewById(R.id.tv_pre_time)).getText().toString();
            assertTrue(opened, Arrays.asList(TimeUtil.getTimeYMD(before) + " 开设", TimeUtil.getTimeYMD(after) + " 开设").contains(opened));
            assertEquals("审核中", ((TextView) list.getChildAt(0).findViewById(R.id.tv_pre_status)).getText().toString());
            list.getChildAt(0).performClick();
            Intent detail = shadowOf(manage).getNextStartedActivity();
            assertEquals(PrescriptionDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("PENDING", detail.getStringExtra(PrescriptionDetailActivity.EXTRA_AUDIT_STATUS));
            assertEquals(no, detail.getStringExtra(PrescriptionDetailActivity.EXTRA_PRESCRIPTION_NO));
        }
    }
}
