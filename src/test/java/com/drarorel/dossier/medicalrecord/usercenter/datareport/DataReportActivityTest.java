package com.drarorel.dossier.medicalrecord.usercenter.datareport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.util.AppUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Data report page: the report URL is loaded with the client headers. */
@RunWith(RobolectricTestRunner.class)
public class DataReportActivityTest {

    @Test
    public void loadsTheReportWithClientHeaders() {
        DataReportActivity a = Robolectric.buildActivity(DataReportActivity.class).setup().get();
        LinearLayout container = a.findViewById(R.id.web_view_container);
        WebView web = (WebView) container.getChildAt(container.getChildCount() - 1);
        assertEquals(AppUrls.MEDICAL_RECORD_DATA_REPORT, shadowOf(web).getLastLoadedUrl());
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("clientType"));
    }
}
