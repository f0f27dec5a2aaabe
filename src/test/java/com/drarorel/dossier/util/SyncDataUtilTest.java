package com.drarorel.dossier.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.drarorel.dossier.BuildConfig;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Background sync: a record made locally reaches the server and is marked uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataUtilTest {

    @Test
    public void localRecordIsUploadedBySync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.welveza.followup.application.XSLApplicationLike.init(app);
        // the upload sends the app's version name; until the manifest carries BuildConfig's, set it here
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.versionName == null) {
            info.versionName = BuildConfig.VERSION_NAME;
        }
        try (LocalApp local = LocalApp.start()) {
            local.signIn("13800000061", "secret61");
            // settings: offline mode off (it starts on)
            AppUseStateShareService.getInstance().setOfflineModeState(false);
            Seeds.record("sync-1", "Wang Wu");

            SyncDataUtil.synchronizeAutomatically();
            LocalApp.idleUntil(() -> "1".equals(MedicalRecordDao.getInstance().findUploadStatus("sync-1")));
            assertEquals("Wang Wu", MedicalRecordDao.getInstance().findMedicalRecord("sync-1").getPatientName());
        }
    }
}
