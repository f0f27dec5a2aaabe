package com.welveza.patientMedPlus.patientRecipe.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obleren.xDesign.scheme.XSLScheme;
import com.seltetro.cooperation.SchemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class LogisticsActivityTest {

    @Test
    public void logisticsLinkShowsTheNumberAndCopiesIt() {
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        SchemeUtils.init(); // as the app start registers its link actions
        XSLScheme.go(from, "xsl://patient/logistics?no=SF1234567");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LogisticsActivity.class.getName(), intent.getComponent().getClassName());

        LogisticsActivity screen = Robolectric.buildActivity(LogisticsActivity.class, intent).setup().get();
        assertEquals("SF1234567", ((TextView) screen.findViewById(com.obleren.R.id.alert_desc)).getText().toString());
        screen.findViewById(com.obleren.R.id.alert_right_button).performClick();

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF1234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(screen.isFinishing());
    }
}
