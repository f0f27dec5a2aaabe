package com.welveza.followup.serverOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.google.gson.JsonObject;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.patient.screenRecord.ScreenRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.pelvano.gopro.activity.StateDescActivity;


/**
 * Service orders: starting one (the project's flows and inputs are chosen, then the order starts) and viewing
 * one from the patient's records (its agreement and phases; a waiting phase opens).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderActivitiesTest {

    private static final String DEFINITION = "{\"id\":1,\"projectId\":\"p1\",\"flowSummaries\":[{\"key\":\"postop\",\"name\":\"术后随访\","
            + "\"status\":{\"text\":\"服务中\",\"color\":\"#2A7DF0\"},"
            + "\"agreement\":{\"title\":\"服务协议\",\"status\":{\"text\":\"已签署\",\"color\":\"#33AA55\"},\"action\":{\"text\":\"查看协议\",\"color\":\"#2A7DF0\",\"uri\":\"https://127.0.0.1/agreement\"}},"
            + "\"phases\":[{\"phaseKey\":\"first\",\"title\":\"第一阶段\",\"actionClass\":\"expanded\",\"shortcuts\":[{\"title\":\"填写量表\",\"icon\":\"https://127.0.0.1/scale.png\",\"enable\":true,"
            + "\"action\":{\"text\":\"去填写\",\"color\":\"#2A7DF0\",\"uri\":\"https://127.0.0.1/scale\"}}]},"
            + "{\"phaseKey\":\"second\",\"title\":\"第二阶段\",\"actionClass\":\"to_open\",\"lastUpdateTime\":1}]}],"
            + "\"inputs\":[{\"fieldName\":\"visit\",\"label\":\"随访方式\",\"selectValues\":[{\"label\":\"门诊\",\"value\":\"clinic\"},{\"label\":\"电话\",\"value\":\"phone\"}]}]}";

    private static Patient patient(String name) throws Exception {
        return Seeds.patient(new JSONObject().fluentPut("name", name));
    }

    /** The start screen as the chat's "order" menu opens it, once it shows the patient and the project's flows. */
    private static OrderStartActivity open(String projectId, Patient patient) throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        OrderStartActivity.start(chat, projectId, String.valueOf(patient.getId()));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        OrderStartActivity screen = Robolectric.buildActivity(OrderStartActivity.class, intent).setup().get();
        LocalApp.idleUntil(() -> Views.shown(screen, patient.getName()) != null);
        return screen;
    }

    private static JSONArray orders(String patientId) {
        return com.welveza.baseService.HttpClient.getPatientContentService(RuntimeEnvironment.getApplication())
                .getScreenRecordListJson(patientId, 0, 20, "SERVICE_ORDER", null, null).toBlocking().first().getData();
    }

    @Test
    public void chosenFlowAndInputsStartTheOrderInThePatientsJourney() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.backend().seed(String.valueOf(app.signIn("13700030003", "secret03")), "flowDefinition", DEFINITION);
            OrderStartActivity screen = open("p1", patient("Wang Wu"));
            Views.shown(screen, "术后随访").performClick();
            Views.shown(screen, "电话").performClick();
            screen.findViewById(R.id.confirm).performClick();
            LocalApp.idleUntil(screen::isFinishing);

            JSONArray orders = orders(screen.getIntent().getStringExtra("patientId"));
            assertEquals(1, orders.size());
            assertEquals("术后随访", orders.getJSONObject(0).getJSONObject("summary").getString("title"));
        }
    }

    @Test
    public void orderStartedFromTheChatShowsInTheOpenPatientDetailUnderTheNumberItsDetailShows() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13700030007", "secret07"));
            app.backend().seed(me, "flowDefinition", DEFINITION);
            Patient patient = Seeds.patient(new JSONObject().fluentPut("name", "Zhou Ba").fluentPut("projectId", "p1"));
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            PatientDetailPlusActivity.start(list, patient.getId());
            ActivityController<PatientDetailPlusActivity> shown = Robolectric.buildActivity(PatientDetailPlusActivity.class,
                    shadowOf(list).getNextStartedActivity()).setup();
            PatientDetailPlusActivity detail = shown.get();
            LocalApp.idleUntil(() -> Views.shown(detail, "Zhou Ba") != null);
            OrderStartActivity screen = open("p1", patient);
            Views.shown(screen, "术后随访").performClick();
            Views.shown(screen, "电话").performClick();
            screen.findViewById(R.id.confirm).performClick();
            LocalApp.idleUntil(screen::isFinishing);

            String number = app.backend().stored(me, "flow").get(0).get("flowNo").getAsString();
            LocalApp.idleUntil(() -> Views.shown(detail, number) != null);
            Views.row(detail, number).performClick();
            OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
            LocalApp.idleUntil(() -> Views.shown(order, number) != null);
            shown.pause().stop().destroy(); // the doctor leaves the detail: its record list stops listening
        }
    }

    @Test
    public void unansweredInputStopsTheStartAndAProjectWithoutFlowsCannotConfirm() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.backend().seed(String.valueOf(app.signIn("13700030004", "secret04")), "flowDefinition", DEFINITION);
            Patient patient = patient("Zhao Liu");
            OrderStartActivity screen = open("p1", patient);
            Views.shown(screen, "术后随访").performClick();
            screen.findViewById(R.id.confirm).performClick();
            assertEquals("您有未确定的选项", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            assertEquals(0, orders(String.valueOf(patient.getId())).size());

            assertFalse(open("p2", patient).findViewById(R.id.confirm).isEnabled());
        }
    }

    /** An order started through the app's own flow service, then opened from the patient's records as they open it. */
    private static OrderDetailActivity opened(LocalApp app, String mobile) throws Exception {
        app.backend().seed(String.valueOf(app.signIn(mobile, "secret")), "flowDefinition", DEFINITION);
        Patient patient = patient("Sun Qi");
        JsonObject inputs = new JsonObject();
        inputs.addProperty("flowKey", "postop");
        inputs.addProperty("visit", "clinic");
        com.welveza.followup.http.HttpClient.getUFlowService().createFollowupFLow("p1", "postop", String.valueOf(patient.getId()), inputs).toBlocking().first();

        Activity journey = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        ScreenRecordActivity.start(journey, String.valueOf(patient.getId()), "Sun Qi", null, "p1", null, "desc");
        ScreenRecordActivity records = Robolectric.buildActivity(ScreenRecordActivity.class,
                shadowOf(journey).getNextStartedActivity()).setup().get();
        LocalApp.idleUntil(() -> Views.shown(records, "术后随访") != null);
        Views.row(records, "术后随访").performClick();
        Intent intent = shadowOf(records).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        LocalApp.idleUntil(() -> Views.shown(detail, "第二阶段") != null);
        return detail;
    }

    @Test
    public void orderShowsItsAgreementAndPhasesAndAWaitingPhaseOpens() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            OrderDetailActivity detail = opened(app, "13700030005");
            assertEquals("服务中", ((TextView) detail.findViewById(R.id.order_status)).getText().toString());
            assertNotNull(Views.shown(detail, "Sun Qi"));
            assertNotNull(Views.shown(detail, "服务协议"));
            Views.shown(detail, "查看协议").performClick();
            assertEquals("https://127.0.0.1/agreement", shadowOf(detail).getNextStartedActivity().getDataString());

            Views.shown(detail, "开启服务").performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
            LocalApp.idleUntil(() -> "开启成功".equals(ShadowToast.getTextOfLatestToast())
                    && Views.shown(detail, "开启服务") == null);
        }
    }

    @Test
    public void openPhaseFoldsItsShortcutsAndAShortcutOpensItsPage() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            OrderDetailActivity detail = opened(app, "13700030006");
            View shortcut = Views.shown(detail, "去填写");
            shortcut.performClick();
            assertEquals("https://127.0.0.1/scale", shadowOf(detail).getNextStartedActivity().getDataString());
            View phase = (View) Views.shown(detail, "第一阶段").getParent();
            phase.findViewById(R.id.fold).performClick();
            assertEquals(null, Views.shown(detail, "去填写"));
        }
    }
}
