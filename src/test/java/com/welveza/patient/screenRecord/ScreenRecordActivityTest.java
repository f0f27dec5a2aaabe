package com.welveza.patient.screenRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.patient.R;
import com.obleren.xDesign.customview.TopBarView;
import com.welveza.baseService.model.followup.ShortMessageBean;
import com.welveza.baseService.model.patient.Patient;
import com.welveza.followup.followupChatPlus.FollowupChatPlusActivity;
import com.welveza.followup.shortMessage.sendShortMessage.SendShortMessageActivity;
import com.welveza.followup.shortMessage.shortMessageRecord.ShortMessageRecordActivity;
import com.welveza.baseService.model.followup.CommunicationRecordContent;
import com.welveza.baseService.model.patient.CaseHistorySummaryBean;
import com.welveza.baseService.model.patient.CaseNoteRecord;
import com.welveza.baseService.eventbus.PatientEventBus;
import com.welveza.baseService.utils.PatientContentTools;
import com.welveza.patient.patientNote.PatientNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import io.pelvano.gopro.activity.StateDescActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecordActivityTest {

    /** A saved patient with one case note of this visit status; answers the patient's id. */
    private static int patientWithNote(String name, String visitStatus, String noteUid) throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication()); // as the app start does
        int patientId = Seeds.patient(new JSONObject().fluentPut("name", name)).getId();
        CaseHistorySummaryBean value = new CaseHistorySummaryBean();
        value.setVisitStatus(visitStatus);
        value.setVisitTime("2026-12-02");
        CaseNoteRecord note = new CaseNoteRecord();
        note.setUid(noteUid);
        note.setContentValue(value);
        AtomicReference<String> saved = new AtomicReference<>();
        PatientContentTools.savePatientNote(RuntimeEnvironment.getApplication(), String.valueOf(patientId), note)
                .subscribe(saved::set);
        LocalApp.idleUntil(() -> saved.get() != null);
        return patientId;
    }

    /** The filter screen, as the journey's filter icon opens it. */
    private static ScreenRecordActivity open(int patientId, String name) {
        Activity journey = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        ScreenRecordActivity.start(journey, String.valueOf(patientId), name, null, null, null, "desc");
        return Robolectric.buildActivity(ScreenRecordActivity.class, shadowOf(journey).getNextStartedActivity()).setup().get();
    }

    @Test
    public void recordsOfThePatientAreListedAndOpen() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009061", "secret61");
            ScreenRecordActivity screen = open(patientWithNote("Yang Ba", "复诊", "note-61"), "Yang Ba");
            LocalApp.idleUntil(() -> Views.shown(screen, "复诊") != null);
            Views.row(screen, "复诊").performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(PatientNoteActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("note-61", next.getStringExtra("data_uid"));
        }
    }

    @Test
    public void aCaseNoteWithFiveVideosAndNoImagesShowsItsTotal() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009063", "secret63");
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
            int patientId = Seeds.patient(new JSONObject().fluentPut("name", "Qian Er")).getId();
            CaseNoteRecord note = new CaseNoteRecord();
            note.setContentValue(new com.google.gson.Gson().fromJson("{\"visitStatus\":\"复诊\",\"visitTime\":\"2026-12-02\","
                    + "\"videoUrl\":[\"v1.mp4\",\"v2.mp4\",\"v3.mp4\",\"v4.mp4\",\"v5.mp4\"]}", CaseHistorySummaryBean.class));
            AtomicReference<String> saved = new AtomicReference<>();
            PatientContentTools.savePatientNote(RuntimeEnvironment.getApplication(), String.valueOf(patientId), note)
                    .subscribe(saved::set);
            LocalApp.idleUntil(() -> saved.get() != null);
            ScreenRecordActivity screen = open(patientId, "Qian Er");
            LocalApp.idleUntil(() -> Views.shown(screen, "复诊") != null);
            assertNotNull(Views.shown(screen, "共5张"));
        }
    }

    @Test
    public void courseRecordsAddedFromTheSmsRecordsAndTheChatShowTheirTexts() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String me = String.valueOf(app.signIn("13800009062", "secret62"));
            com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
            Patient patient = Seeds.patient(new JSONObject().fluentPut("name", "Wu Shi"));
            ShortMessageBean template = new ShortMessageBean();
            template.setSmsTemplateName("Revisit");
            template.setSmsTemplateContent("Please come back on Friday.");
            SendShortMessageActivity send = Seeds.opened(SendShortMessageActivity.class,
                    host -> SendShortMessageActivity.start(host, patient.getId(), "13912345678", template, null));
            ((TopBarView) send.findViewById(com.welveza.followup.R.id.title_bar)).getSaveView().performClick();
            LocalApp.idleUntil(send::isFinishing);
            // 添加到病程记录 in the SMS records, the SMS ticked
            ShortMessageRecordActivity sms = Seeds.opened(ShortMessageRecordActivity.class,
                    journey -> ShortMessageRecordActivity.start(journey, patient.getId(), 0, "13912345678", null));
            RecyclerView sent = sms.findViewById(com.welveza.followup.R.id.list_view);
            LocalApp.idleUntil(() -> sent.getAdapter().getItemCount() == 1);
            ((TopBarView) sms.findViewById(com.welveza.followup.R.id.title_bar)).getRightImageView().performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加到病程记录").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            sent.measure(0, 0);
            sent.layout(0, 0, 1080, 1920);
            Views.first(sent.getChildAt(0), CheckBox.class).performClick();
            sms.findViewById(com.welveza.followup.R.id.bottom_add_note).performClick();
            LocalApp.idleUntil(() -> "已添加".equals(ShadowToast.getTextOfLatestToast()));
            // 添加到病历 on a message of the chat
            String key = patient.getFollowupMessageKey();
            FollowupChatPlusActivity chat = Seeds.chat(String.valueOf(patient.getId()), key, "Wu Shi");
            EditText edit = chat.findViewById(com.welveza.followup.R.id.editContent);
            edit.setText("take the pills after meals");
            chat.findViewById(com.welveza.followup.R.id.btnSend).performClick();
            LocalApp.idleUntil(() -> edit.getText().length() == 0);
            FollowupChatPlusActivity again = Seeds.chat(String.valueOf(patient.getId()), key, "Wu Shi");
            LocalApp.idleUntil(() -> Views.shown(again, "take the pills after meals") != null);
            Views.shown(again, "take the pills after meals").performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            Views.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "添加到病历").performClick();
            LocalApp.idleUntil(() -> app.backend().stored(me, "record").size() == 2);

            ScreenRecordActivity screen = open(patient.getId(), "Wu Shi");
            LocalApp.idleUntil(() -> Views.shown(screen, "沟通记录") != null);
            assertNotNull(Views.shown(screen, "短信随访记录"));
            assertNotNull(Views.shown(screen, "Please come back on Friday."));
            assertNotNull(Views.shown(screen, "13800009062:take the pills after meals"));
        }
    }

    @Test
    public void tabsAreTheDefinedTypesThatThePatientsRecordsHoldAndEachFilters() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700040003", "secret03");
            for (String type : new String[]{"{\"name\":\"全部\",\"value\":\"\"}", "{\"name\":\"病程记录\",\"value\":\"CASE_HISTORY\"}",
                    "{\"name\":\"图片\",\"value\":\"PICTURE\"}", "{\"name\":\"短信\",\"value\":\"FOLLOWUP_SMS_RECORD\"}"}) {
                app.backend().seed("-", "templateType", type);
            }
            int patientId = patientWithNote("Zhou Jiu", "初诊", null);
            CommunicationRecordContent sms = new CommunicationRecordContent();
            sms.setContentValue(new CommunicationRecordContent.ContentValue());
            sms.getContentValue().setValue(java.util.Collections.singletonList("sms-1"));
            com.welveza.baseService.HttpClient.getPatientContentService(RuntimeEnvironment.getApplication())
                    .saveSmsRecord("patient", patientId, sms).toBlocking().first();
            ScreenRecordActivity screen = open(patientId, "Zhou Jiu");
            RadioGroup tabs = screen.findViewById(R.id.rg_screen);
            LocalApp.idleUntil(() -> tabs.getChildCount() == 3);
            assertEquals("病程记录", ((RadioButton) tabs.getChildAt(1)).getText().toString());
            assertEquals("短信", ((RadioButton) tabs.getChildAt(2)).getText().toString());

            tabs.getChildAt(2).performClick();
            ViewPager pages = screen.findViewById(R.id.screen_view_pager);
            assertEquals(2, pages.getCurrentItem());
            RecyclerView smsPage = Views.first(((PatientScreenPageAdapter) pages.getAdapter()).getItem(2).getView(), RecyclerView.class);
            LocalApp.idleUntil(() -> smsPage.getAdapter() != null && smsPage.getAdapter().getItemCount() > 0);
            assertNotNull(Views.shown(screen, "初诊")); // on the page of all records, beside
            assertNull(Views.withText(smsPage, "初诊"));
        }
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsStartsTheListAgain() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800009063", "secret63");
            int patientId = patientWithNote("Qian Er", "复诊", null);
            for (int i = 1; i <= 20; i++) { // one more than a page
                anotherNote(patientId, "2026-11-" + (10 + i));
            }
            ScreenRecordActivity screen = open(patientId, "Qian Er");
            ViewPager pages = screen.findViewById(R.id.screen_view_pager);
            LocalApp.idleUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
            RecyclerView list = Views.first(((PatientScreenPageAdapter) pages.getAdapter()).getItem(0).getView(), RecyclerView.class);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 20);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 100000); // every row shown: the next page is asked for
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            LocalApp.idleUntil(() -> !shadowOf(Looper.getMainLooper()).isIdle()); // its reply waits
            PatientEventBus.notifyRecordOnlyDeleted("other"); // a refresh, before that reply is handled
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();

            String first = com.welveza.baseService.HttpClient.getPatientContentService(RuntimeEnvironment.getApplication())
                    .getScreenRecordListJson(String.valueOf(patientId), 0, 20, "", "desc", "6.0").toBlocking().first()
                    .getData().getJSONObject(0).getString("recordUid");
            assertEquals(first, ((ScreenRecordAdapter) list.getAdapter()).getItem(0).getRecordUid());
        }
    }

    /** Another case note of this patient, of this visit time. */
    private static void anotherNote(int patientId, String visitTime) throws Exception {
        CaseHistorySummaryBean value = new CaseHistorySummaryBean();
        value.setVisitStatus("复诊");
        value.setVisitTime(visitTime);
        CaseNoteRecord note = new CaseNoteRecord();
        note.setContentValue(value);
        AtomicReference<String> saved = new AtomicReference<>();
        PatientContentTools.savePatientNote(RuntimeEnvironment.getApplication(), String.valueOf(patientId), note)
                .subscribe(saved::set);
        LocalApp.idleUntil(() -> saved.get() != null);
    }
}
