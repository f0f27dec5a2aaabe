package com.welveza.crowd.diagnose.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.welveza.baseService.ResourceDatabaseManage;
import com.welveza.crowd.R;
import com.welveza.crowd.diagnose.bean.DiagnoseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseActivityTest {

    /** The standard dictionary as the app keeps it once downloaded. */
    private static void dictionary(String... codeAndName) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                ResourceDatabaseManage.getDbPath(RuntimeEnvironment.getApplication()), null);
        db.execSQL("create table t_disease_standard (ICD10_CODE text, STANDARD_NAME text)");
        for (int i = 0; i < codeAndName.length; i += 2) {
            db.execSQL("insert into t_disease_standard values (?, ?)", new Object[]{codeAndName[i], codeAndName[i + 1]});
        }
        db.close();
    }

    @Test
    public void typedNameFindsTheStandardDiagnosisAndReturnsThePickedOne() {
        dictionary("J18.9", "Pneumonia, unspecified", "I10", "Essential hypertension", "J15.9", "Bacterial pneumonia");
        ResourceDatabaseManage.init(RuntimeEnvironment.getApplication()); // as the app start does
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
