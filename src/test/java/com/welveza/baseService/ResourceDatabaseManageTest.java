package com.welveza.baseService;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;
import com.welveza.crowd.diagnose.database.DiagnoseDBHelp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The standard-disease dictionary: downloaded from the server as a SQLite file, then searched by name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceDatabaseManageTest {

    @Test
    public void dictionaryHeldByTheServerIsDownloadedAndSearched() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.backend().seed("-", "diseaseStandard", "{\"ICD10_CODE\":\"J18.9\",\"STANDARD_NAME\":\"肺炎\"}");
            app.backend().seed("-", "diseaseStandard", "{\"ICD10_CODE\":\"I10\",\"STANDARD_NAME\":\"高血压\"}");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Application context = RuntimeEnvironment.getApplication();
            ResourceDatabaseManage.init(context);
            LocalApp.idleUntil(() -> !ResourceDatabaseManage.getInstance(context).getModifiedSince().isEmpty());

            List<DiagnoseBean> found = DiagnoseDBHelp.queryDiagnose("肺", 0, 20);
            assertEquals(1, found.size());
            assertEquals("J18.9", found.get(0).getPathemaCode());
            assertEquals("肺炎", found.get(0).getPathemaName());
            assertEquals(2, DiagnoseDBHelp.queryDiagnose("", 0, 20).size());
        }
    }
}
