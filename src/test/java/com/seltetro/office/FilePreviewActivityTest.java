package com.seltetro.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.seltetro.patient.recordlist.docLibrary.addDoc.ChooseExcelTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An Excel template's preview as the template list opens it. The screen itself doesn't open here: the served
 * X5 SDK (tbssdk 44286) refuses to make a TbsReaderView ("Current SDK not support TbsReaderView").
 */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewActivityTest {

    @Test
    public void templateTapOpensThePreviewOfItsFile() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13700060008", "secret08"));
            app.backend().seed(user, "excelTemplate", "{\"excelUid\":\"x-8\",\"name\":\"Follow-up sheet\",\"excel\":\"sheet.xlsx\","
                    + "\"excelUrl\":\"https://files.example/x-8.xlsx\",\"projectId\":\"p-x\",\"status\":1}");
            Activity templates = Robolectric.buildActivity(ChooseExcelTemplateActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChooseExcelTemplateActivity.class).putExtra("projectId", "p-x")).setup().get();
            ListView list = templates.findViewById(R.id.excel_list);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            Intent preview = shadowOf(templates).getNextStartedActivity();
            assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals("https://files.example/x-8.xlsx", preview.getStringExtra("filePath"));
            assertEquals("sheet.xlsx", preview.getStringExtra("fileTitle"));
            assertEquals("x-8", preview.getStringExtra("fileUid"));
            assertEquals("Follow-up sheet", preview.getStringExtra("displayTitle"));
        }
    }
}
