package com.welveza.patient.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.patient.R;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class SetTagActivityTest {

    private static SetTagActivity open(int patientId, String... tags) {
        Activity detail = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        SetTagActivity.start(detail, patientId, 0, new ArrayList<>(Arrays.asList(tags)), null);
        return Robolectric.buildActivity(SetTagActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    private static void add(SetTagActivity screen, String tag) {
        ((EditText) screen.findViewById(R.id.et_tag)).setText(tag);
        screen.findViewById(R.id.tv_add_tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addedTagIsSavedAndHandedBackFirst() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800000037", "secret37");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            SetTagActivity screen = open(Seeds.patient(new JSONObject().fluentPut("name", "Li Lei")).getId(), "Diabetes");
            add(screen, "Hypertension");
            ((TopBarView) screen.findViewById(R.id.tar_toolbar)).getSaveView().performClick();
            LocalApp.idleUntil(screen::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(Arrays.asList("Hypertension", "Diabetes"),
                    shadowOf(screen).getResultIntent().getStringArrayListExtra("added_tags"));
        }
    }

    @Test
    public void closingWithUnsavedTagsAsksFirst() {
        SetTagActivity screen = open(5);
        add(screen, "Asthma");
        ((TopBarView) screen.findViewById(R.id.tar_toolbar)).getLeftLayout().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }
}
