package com.welveza.crowd.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.baseService.utils.PatientTools;
import com.welveza.crowd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class PatientScreenTagActivityTest {

    private static void patient(String name, String... tags) throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        PatientTools.savePatient(RuntimeEnvironment.getApplication(), new JSONObject().fluentPut("name", name))
                .flatMap(p -> PatientTools.savePatientTag(RuntimeEnvironment.getApplication(), Arrays.asList(tags), p.getId(), 0))
                .subscribe(done::set, done::set);
        LocalApp.idleUntil(() -> done.get() != null);
    }

    @Test
    public void pickedTagListsItsPatientsWhoOpenTheirDetail() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009031", "secret31");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            patient("Wu Shi", "Diabetes");
            patient("Zheng Yi", "Asthma");
            Activity list = Robolectric.buildActivity(StateDescActivity.class).setup().get();
            PatientScreenTagActivity.start(list, null, null);
            PatientScreenTagActivity filter = Robolectric.buildActivity(PatientScreenTagActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            // ready when both answers are in: the tags, and the search settings (which hide the status
            // section); the start on to the result list reads those settings
            LocalApp.idleUntil(() -> Views.shown(filter, "Diabetes 1") != null
                    && filter.findViewById(R.id.ll_screen_status).getVisibility() == View.GONE);
            Views.shown(filter, "Diabetes 1").performClick();
            filter.findViewById(R.id.tv_screen).performClick();
            LocalApp.idleUntil(() -> shadowOf(filter).peekNextStartedActivity() != null);

            Intent screened = shadowOf(filter).getNextStartedActivity();
            assertEquals(Collections.singletonList("Diabetes"), screened.getStringArrayListExtra("screenTags"));
            PatientScreenActivity result = Robolectric.buildActivity(PatientScreenActivity.class, screened).setup().get();
            LocalApp.idleUntil(() -> Views.shown(result, "Wu Shi") != null);
            assertTrue(Views.shown(result, "Zheng Yi") == null);
            // the rows alone: no network-error bar and no empty text
            for (String error : new String[]{"网络连接不可用，点击重试", "哎呀，网络错误啦", "暂无患者"}) {
                assertNull(error, Views.shown(result, error));
            }
            // a tag no patient carries: the empty text
            PatientScreenActivity none = Robolectric.buildActivity(PatientScreenActivity.class,
                    new Intent(screened).putStringArrayListExtra("screenTags", new ArrayList<>(Collections.singletonList("Gout")))).setup().get();
            LocalApp.idleUntil(() -> Views.shown(none, "暂无患者") != null);
            // a past range of creation: neither patient, made today, is listed
            Intent past = new Intent(screened).putExtra("screenTimeType", "CREATE_TIME")
                    .putExtra("screenStartTime", new GregorianCalendar(2020, 0, 1).getTimeInMillis())
                    .putExtra("screenEndTime", new GregorianCalendar(2020, 0, 31).getTimeInMillis());
            past.removeExtra("screenTags");
            PatientScreenActivity inPast = Robolectric.buildActivity(PatientScreenActivity.class, past).setup().get();
            LocalApp.idleUntil(() -> Views.shown(inPast, "暂无患者") != null || Views.shown(inPast, "Wu Shi") != null);
            assertNull(Views.shown(inPast, "Wu Shi"));
            Views.row(result, "Wu Shi").performClick();
            Intent detail = shadowOf(result).getNextStartedActivity();
            assertTrue(detail.getAction().endsWith(".patient.detail"));
            assertEquals("Wu Shi", ((Patient) detail.getParcelableExtra("patient")).getName());
        }
    }

    @Test
    public void resultModeHandsTheFilterBack() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009032", "secret32");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
            patient("Wang Er", "Gout");
            Activity send = Robolectric.buildActivity(StateDescActivity.class).setup().get();
            PatientScreenTagActivity.startForResult(send, null, null, 9);
            PatientScreenTagActivity filter = Robolectric.buildActivity(PatientScreenTagActivity.class,
                    shadowOf(send).getNextStartedActivity()).setup().get();
            LocalApp.idleUntil(() -> Views.shown(filter, "Gout 1") != null);
            Views.shown(filter, "Gout 1").performClick();
            filter.findViewById(R.id.tv_screen).performClick();
            LocalApp.idleUntil(filter::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
            assertEquals(Collections.singletonList("Gout"), shadowOf(filter).getResultIntent().getStringArrayListExtra("screenTags"));
        }
    }
}
