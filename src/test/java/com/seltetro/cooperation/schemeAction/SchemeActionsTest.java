package com.seltetro.cooperation.schemeAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.drarorel.usercenter.activities.UserCenterWebActivity;
import com.obleren.schedulelib.ScheduleActivity;
import com.seltetro.cooperation.SchemeUtils;
import com.seltetro.migration.MigrationRecordsActivity;
import com.seltetro.patient.courseLibrary.ToVideoOrCourseLibraryActivity;
import com.seltetro.patient.trtcvideolive.TRTCVideoLiveListActivity;
import com.seltetro.patient.videoLive.MyVideoLiveActivity;
import com.seltetro.patient.workflow.WorkflowTasksActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.cooperationRN.RNActivity;
import com.welveza.patient.main.PatientDetailPlusActivity;
import com.welveza.xslwebview.CreditMarketWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scheme hosts that SchemeUtils.init registers, each reached through SchemeUtils.dispatch. */
@RunWith(RobolectricTestRunner.class)
public class SchemeActionsTest {

    private Activity host;

    @Before
    public void setUp() {
        SchemeUtils.init();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent open(String link) {
        SchemeUtils.dispatch(host, Uri.parse(link));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void patientHostOpensPhaseTasksAndPatientDetail() {
        Intent tasks = open("xsl-medclips://patient/tasksPage?projectId=p1&phaseId=3");
        assertEquals(WorkflowTasksActivity.class.getName(), screen(tasks));
        assertEquals(3, tasks.getIntExtra("key_phaseId", 0));
        assertEquals(PatientDetailPlusActivity.class.getName(), screen(open("xsl-medclips://patient/followup?patientId=12")));
    }

    @Test
    public void pushClickOfFinishedMigrationOpensItsRecords() {
        Intent records = open("xsl-medclips://push/click?msgType=16&message=done");
        assertEquals(MigrationRecordsActivity.class.getName(), screen(records));
        assertEquals("done", records.getStringExtra("desc"));
    }

    @Test
    public void userAuthOpensIdentityPageForTheProject() {
        Intent auth = open("xsl-medclips://user/userAuth?projectId=p9");
        assertEquals(UserCenterWebActivity.class.getName(), screen(auth));
        assertEquals("/h5/identity?projectId=p9", auth.getStringExtra(UserCenterWebActivity.EXTRA_PATH));
    }

    @Test
    public void scheduleHostOpensSchedule() {
        assertEquals(ScheduleActivity.class.getName(), screen(open("xsl-medclips://schedule/main")));
    }

    @Test
    public void videoRecorderHostPicksLiveListByRoomType() {
        assertEquals(TRTCVideoLiveListActivity.class.getName(), screen(open("xsl-medclips://videoRecorder/liveCourse?liveType=TRTC&projectId=p")));
        assertEquals(MyVideoLiveActivity.class.getName(), screen(open("xsl-medclips://videoRecorder/liveCourse?projectId=p")));
        assertEquals(ToVideoOrCourseLibraryActivity.class.getName(), screen(open("xsl-medclips://videoRecorder/actionSheet?projectId=p")));
    }

    @Test
    public void webviewHostOpensAppPageCreditMarketOrBrowser() {
        Intent page = open("xsl-medclips://webview/open?url=https%3A%2F%2Fpage.example%2Fa");
        assertEquals(MedclipsWebViewActivity.class.getName(), screen(page));
        assertEquals("https://page.example/a", page.getStringExtra("url"));
        assertEquals(CreditMarketWebViewActivity.class.getName(),
                screen(open("xsl-medclips://webview/open?browser=creditMarket&url=https%3A%2F%2Fmall.example")));
        Intent browser = open("xsl-medclips://webview/openBrowser?url=https%3A%2F%2Fpage.example%2Fb");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://page.example/b", browser.getDataString());
    }

    @Test
    public void revenueIdCardPageDependsOnCertInfoFlag() {
        assertEquals("/h5/identity/card", open("xsl-medclips://revenue/idCard?isCertInfoPage=true")
                .getStringExtra(UserCenterWebActivity.EXTRA_PATH));
        assertEquals("/h5/revenue/idcard", open("xsl-medclips://revenue/idCard")
                .getStringExtra(UserCenterWebActivity.EXTRA_PATH));
    }

    @Test
    public void cooperationHostOpensReactNativeScreenOfProject() {
        Intent rn = open("xsl-medclips://cooperation/open?projectId=p4");
        assertEquals(RNActivity.class.getName(), screen(rn));
        assertEquals("p4", rn.getStringExtra("KEY_PROJECT_ID"));
    }

    @Test
    public void linksWithoutTheirNumberOpenNothing() {
        assertNull(open("xsl-medclips://patient/tasksPage?projectId=p1"));
        assertNull(open("xsl-medclips://videoRecorder/playback?liveType=TRTC&contextId=c"));
    }

    @Test
    public void unknownHostOpensNothing() {
        assertNull(open("xsl-medclips://nowhere/open"));
    }
}
