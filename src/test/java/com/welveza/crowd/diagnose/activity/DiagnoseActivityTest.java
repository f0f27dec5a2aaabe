package com.welveza.crowd.diagnose.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.baseService.ResourceDatabaseManage;
import com.welveza.crowd.R;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseActivityTest {

    /** Runs the app's own dictionary download (as the app start does) from the back end holding these entries. */
    private static void downloaded(LocalApp app, String... codeAndName) throws Exception {
        for (int i = 0; i < codeAndName.length; i += 2) {
            app.backend().seed("-", "diseaseStandard", "{\"ICD10_CODE\":\"" + codeAndName[i] + "\",\"STANDARD_NAME\":\""
                    + codeAndName[i + 1] + "\",\"updateTime\":" + System.currentTimeMillis() + "}");
        }
        ResourceDatabaseManage.init(RuntimeEnvironment.getApplication());
        File db = new File(ResourceDatabaseManage.getDbPath(RuntimeEnvironment.getApplication()));
        LocalApp.idleUntil(db::exists);
    }

    @Test
    public void typedNameFindsTheStandardDiagnosisAndReturnsThePickedOne() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            downloaded(app, "J18.9", "Pneumonia, unspecified", "I10", "Essential hypertension", "J15.9", "Bacterial pneumonia");
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity caller = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        DiagnoseActivity.start(caller, 7);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        DiagnoseActivity picker = Robolectric.buildActivity(DiagnoseActivity.class, intent).setup().get();

        ((EditText) picker.findViewById(R.id.search_input_view)).setText("neumonia");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.search_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        DiagnoseBean picked = shadowOf(picker).getResultIntent().getParcelableExtra(DiagnoseActivity.INTENT_DIAGNOSE);
        assertEquals("J15.9", picked.getPathemaCode());
        assertEquals("Bacterial pneumonia", picked.getPathemaName());
    }
}
