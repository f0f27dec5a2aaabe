package com.seltetro.patient.recordlist.docLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.cooperation.SchemeUtils;
import com.google.gson.JsonObject;
import com.seltetro.patient.recordlist.docLibrary.addDoc.ChooseClassTemplateActivity;
import com.seltetro.patient.recordlist.docLibrary.addDoc.ChooseExcelTemplateActivity;
import com.seltetro.patient.recordlist.docLibrary.addDoc.ChooseMedicalActivity;
import com.seltetro.patient.recordlist.docLibrary.addDoc.ChoosePatientActivity;
import com.seltetro.patient.search.models.SearchPatientInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/** The project document library as xsl-medclips://patient/documentLib opens it, and adding a document by class template. */
@RunWith(RobolectricTestRunner.class)
public class DocLibraryActivityTest {

    private static final Uri LINK = Uri.parse("xsl-medclips://patient/documentLib?projectId=p-doc&patientId=21");

    @Test
    public void classTemplatesAndThenPatientsAreListedAndTicked() {
        com.seltetro.patient.model.DocTagInfo tag = new com.seltetro.patient.model.DocTagInfo();
        tag.setClassName("Reports");
        Activity templates = Seeds.opened(ChooseClassTemplateActivity.class, host -> ChooseClassTemplateActivity.start(host, "p-doc", tag));
        CheckBox tick = Views.first(Views.row(templates, "测试模版2"), CheckBox.class);
        tick.performClick();
        assertTrue(tick.isChecked());

        Views.tap(templates, "下一步");
        Activity patients = Robolectric.buildActivity(ChooseMedicalActivity.class, shadowOf(templates).getNextStartedActivity()).setup().get();
        Views.row(patients, "qq").performClick();
        assertEquals("1", ((TextView) Views.row(patients, "qq").findViewById(R.id.medical_checkbox)).getText().toString());
    }

    @Test
    public void linkOpensTheProjectLibraryWithoutGeneratorsWhenTheProjectHasNoTemplates() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007061", "secret61");
            SchemeUtils.init();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                    "android.permission.READ_MEDIA_VIDEO");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            SchemeUtils.dispatch(host, LINK);
            shadowOf(Looper.getMainLooper()).idle();
            Intent open = shadowOf(host).getNextStartedActivity();
            assertEquals(DocLibraryActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("p-doc", open.getStringExtra("KEY_PROJECT_ID"));
            assertEquals("21", open.getStringExtra("KEY_PATIENT_ID"));

            Activity library = Robolectric.buildActivity(DocLibraryActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the template lists come back empty
            assertEquals(View.GONE, library.findViewById(R.id.img_doc_add).getVisibility());
        }
    }

    @Test
    public void excelReportOfChosenPatientsJoinsTheProjectLibraryUnderItsName() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13800007062", "secret62"));
            app.backend().seed(userId, "excelTemplate", "{\"excelUid\":\"x-1\",\"name\":\"Follow-up sheet\",\"projectId\":\"p-doc\",\"status\":1}");
            Intent open = new Intent(RuntimeEnvironment.getApplication(), DocLibraryActivity.class).putExtra("KEY_PROJECT_ID", "p-doc");
            Activity library = Robolectric.buildActivity(DocLibraryActivity.class, open).setup().get();
            View add = library.findViewById(R.id.img_doc_add);
            LocalApp.idleUntil(() -> add.getVisibility() == View.VISIBLE);
            add.performClick();
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "生成Excel").performClick();
            Intent choose = shadowOf(library).getNextStartedActivity();
            assertEquals(ChooseExcelTemplateActivity.class.getName(), choose.getComponent().getClassName());
            assertEquals("p-doc", choose.getStringExtra("projectId"));

            Activity templates = Robolectric.buildActivity(ChooseExcelTemplateActivity.class, choose).setup().get();
            ListView list = templates.findViewById(R.id.excel_list);
            LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);

            // the template checked, a patient of the project chosen, the report named and sent
            app.backend().seed(userId, "patient", "{\"id\":71,\"name\":\"Wang Li\",\"projectId\":\"p-doc\"}");
            Views.shown(templates, "Follow-up sheet");
            Views.first(list.getChildAt(0), CheckBox.class).performClick();
            templates.findViewById(io.pelvano.gopro.R.id.next).performClick();
            Intent patientsIntent = shadowOf(templates).getNextStartedActivity();
            Activity patients = Robolectric.buildActivity(ChoosePatientActivity.class, patientsIntent).setup().get();
            ListView patientList = patients.findViewById(R.id.template_list);
            LocalApp.idleUntil(() -> patientList.getCount() > 0 && patientList.getItemAtPosition(0) instanceof SearchPatientInfo);
            assertEquals("Wang Li", ((SearchPatientInfo) patientList.getItemAtPosition(0)).getName());
            patientList.performItemClick(null, 0, 0);
            patients.findViewById(io.pelvano.gopro.R.id.next).performClick();
            View named = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            Views.first(named, EditText.class).setText("March report");
            Views.withText(named, "提交").performClick();
            LocalApp.idleUntil(patients::isFinishing);
            assertEquals(ChooseExcelTemplateActivity.RESULT_CODE_SUCESS, shadowOf(patients).getResultCode());
            JsonObject asked = app.backend().stored(userId, "excelReport").get(0);
            assertEquals("x-1", asked.get("excelUid").getAsString());
            assertEquals("Wang Li", asked.getAsJsonArray("patients").get(0).getAsJsonObject().get("name").getAsString());

            // back in the library, the report is one of the project's documents, with its file
            shadowOf(library).receiveResult(choose, ChooseExcelTemplateActivity.RESULT_CODE_SUCESS, null);
            LocalApp.idleUntil(() -> Views.shown(library, "March report") != null);
            JsonObject report = app.backend().stored(userId, "doc").get(0);
            TextView desc = Views.row(library, "March report").findViewById(R.id.doc_item_desc); // its date, and no description
            assertEquals(TimeUtil.getTimeYMD(report.get("updateTime").getAsLong()), desc.getText().toString().trim());
            String link = report.get("link").getAsString();
            try (InputStream in = new URL(link).openStream()) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Wang Li"));
            }
        }
    }

    @Test
    public void docShownInALiveIsKeptWhileAnUnusedOneIsDeletedAndLinksAreTheStoredOnes() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13710060" + "03", "secret03"));
            app.backend().seed(userId, "doc", "{\"docId\":11,\"docName\":\"Guide\",\"projectId\":\"p-doc\",\"collected\":\"false\","
                    + "\"suffix\":\"pdf\",\"link\":\"http://127.0.0.1/files/guide.pdf\"}");
            app.backend().seed(userId, "doc", "{\"docId\":12,\"docName\":\"Slides\",\"projectId\":\"p-doc\",\"collected\":\"false\"}");
            app.backend().seed(userId, "live", "{\"roomId\":5,\"roomName\":\"Grand round\",\"roomStatus\":\"IDLE\",\"documents\":[{\"documentId\":\"12\"}]}");
            Intent open = new Intent(RuntimeEnvironment.getApplication(), DocLibraryActivity.class).putExtra("KEY_PROJECT_ID", "p-doc");
            Activity library = Robolectric.buildActivity(DocLibraryActivity.class, open).setup().get();
            LocalApp.idleUntil(() -> Views.shown(library, "Guide") != null);

            Views.row(library, "Guide").findViewById(R.id.doc_item_download).performClick();
            LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && Views.withText(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView(), "http://127.0.0.1/files/guide.pdf") != null);
            ShadowDialog.getLatestDialog().dismiss();

            Views.row(library, "Slides").findViewById(R.id.doc_item_select).performClick();
            library.findViewById(R.id.img_doc_trash).performClick();
            LocalApp.idleUntil(() -> Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已用于直播「Grand round」，不能删除") != null);
            ShadowDialog.getLatestDialog().dismiss();

            Views.row(library, "Guide").performClick(); // checked as well, then only it
            Views.row(library, "Slides").performClick();
            library.findViewById(R.id.img_doc_trash).performClick();
            LocalApp.idleUntil(() -> Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否确认删除该文档？") != null);
            Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
            LocalApp.idleUntil(() -> app.backend().stored(userId, "doc").size() == 1);
            assertEquals("Slides", app.backend().stored(userId, "doc").get(0).get("docName").getAsString());
        }
    }

    @Test
    public void libraryListsAllTheProjectsDocsUnderItsClassesWhoseListsHoldTheirOwn() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13710060" + "04", "secret04"));
            app.backend().seed("-", "docClass", "{\"projectId\":\"p-doc\",\"classId\":3,\"className\":\"Guides\",\"fontColor\":\"#333333\",\"backgroundColor\":\"#EEEEEE\"}");
            app.backend().seed("-", "docClass", "{\"projectId\":\"p-else\",\"classId\":4,\"className\":\"Elsewhere\",\"fontColor\":\"#333333\",\"backgroundColor\":\"#EEEEEE\"}");
            for (int id = 21; id <= 25; id++) { // 21 and 22 in Guides, 23 in another class, 24 and 25 in none
                String classId = id < 23 ? ",\"classId\":3" : id == 23 ? ",\"classId\":5" : "";
                app.backend().seed(userId, "doc", "{\"docId\":" + id + ",\"docName\":\"Doc " + id + "\",\"projectId\":\"p-doc\"" + classId + "}");
            }
            Intent open = new Intent(RuntimeEnvironment.getApplication(), DocLibraryActivity.class).putExtra("KEY_PROJECT_ID", "p-doc");
            Activity library = Robolectric.buildActivity(DocLibraryActivity.class, open).setup().get();
            LocalApp.idleUntil(() -> Views.shown(library, "Guides") != null && Views.shown(library, "Doc 21") != null);
            for (int id = 22; id <= 25; id++) {
                assertNotNull(Views.shown(library, "Doc " + id));
            }
            View chip = Views.row(library, "Guides");
            assertNotNull(Views.withText(chip, "2")); // its two docs
            assertNull(Views.shown(library, "Elsewhere"));

            chip.performClick();
            DocListActivity guides = Seeds.opened(library, DocListActivity.class);
            LocalApp.idleUntil(() -> Views.shown(guides, "Doc 21") != null);
            assertNotNull(Views.shown(guides, "Doc 22"));
            for (int id = 23; id <= 25; id++) {
                assertNull(Views.shown(guides, "Doc " + id));
            }
        }
    }

    @Test
    public void favouriteIsKeptAndTheListHoldsItAsOneWhenOpenedAgain() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13710060" + "08", "secret08"));
            app.backend().seed(userId, "doc", "{\"docId\":21,\"docName\":\"Leaflet\",\"projectId\":\"p-doc\",\"collected\":\"false\"}");
            Intent open = new Intent(RuntimeEnvironment.getApplication(), DocLibraryActivity.class).putExtra("KEY_PROJECT_ID", "p-doc");
            Activity library = Robolectric.buildActivity(DocLibraryActivity.class, open).setup().get();
            LocalApp.idleUntil(() -> Views.shown(library, "Leaflet") != null);
            Views.row(library, "Leaflet").findViewById(R.id.doc_item_collect).performClick();
            LocalApp.idleUntil(() -> app.backend().stored(userId, "doc").get(0).get("collected").getAsBoolean());

            // opened again, the list holds it as a favourite: the star's tap now takes it off
            Activity again = Robolectric.buildActivity(DocLibraryActivity.class, open).setup().get();
            LocalApp.idleUntil(() -> Views.shown(again, "Leaflet") != null);
            Views.row(again, "Leaflet").findViewById(R.id.doc_item_collect).performClick();
            LocalApp.idleUntil(() -> !app.backend().stored(userId, "doc").get(0).get("collected").getAsBoolean());
            assertEquals(1, app.backend().stored(userId, "doc").size());
        }
    }

    @Test
    public void loadMoreAddsTheNextPageOfDocuments() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13710060" + "09", "secret09"));
            for (int id = 1; id <= 25; id++) {
                app.backend().seed(userId, "doc", "{\"docId\":" + id + ",\"docName\":\"Doc " + id + "\",\"projectId\":\"p-doc\"}");
            }
            Intent open = new Intent(RuntimeEnvironment.getApplication(), DocLibraryActivity.class).putExtra("KEY_PROJECT_ID", "p-doc");
            Activity library = Robolectric.buildActivity(DocLibraryActivity.class, open).setup().get();
            RecyclerView list = library.findViewById(R.id.docLibrary_recycler_view);
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() == 20);

            Views.shown(library, "Doc 25"); // lays out the first page
            list.scrollBy(0, 100_000); // to the end of the list: the next page loads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its 200 ms delay
            LocalApp.idleUntil(() -> list.getAdapter().getItemCount() > 20);
            assertEquals(25, list.getAdapter().getItemCount());
            RecyclerView.ViewHolder twentyFirst = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(twentyFirst, 20);
            assertNotNull(Views.withText(twentyFirst.itemView, "Doc 5"));
        }
    }

    @Test
    public void selectAllWhileTheFirstPageLoadsListsEachPatientOnce() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String userId = String.valueOf(app.signIn("13800007063", "secret63"));
            app.backend().seed(userId, "patient", "{\"id\":72,\"name\":\"Zhao Min\",\"projectId\":\"p-doc\"}");
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ChoosePatientActivity.class)
                    .putExtra("excelUid", "x-1").putExtra("projectId", "p-doc");
            ActivityController<ChoosePatientActivity> screen = Robolectric.buildActivity(ChoosePatientActivity.class, open).create();
            Activity patients = screen.get();
            patients.findViewById(R.id.select_all).performClick(); // while the first page is on its way
            screen.start().resume().visible();
            ListView patientList = patients.findViewById(R.id.template_list);
            LocalApp.idleUntil(() -> patientList.getFooterViewsCount() == 0);
            Thread.sleep(500); // lets any further page answer
            shadowOf(Looper.getMainLooper()).idle();
            int rows = 0;
            for (int i = 0; i < patientList.getCount(); i++) {
                rows += patientList.getItemAtPosition(i) instanceof SearchPatientInfo ? 1 : 0;
            }
            assertEquals(1, rows);
        }
    }

    @Test
    public void withoutStoragePermissionTheLinkAsksForItFirst() {
        SchemeUtils.init();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SchemeUtils.dispatch(host, LINK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivity().getAction());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
