package com.welveza.followup.patienteducation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.domain.FollowupPatient;
import com.welveza.followup.form.FollowupResourcePreviewActivity;
import com.welveza.followup.model.FollowupResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The education store: departments, their sub-departments, and the articles of one. */
@RunWith(RobolectricTestRunner.class)
public class FollowupFirstDepartmentListActivityTest {

    private static void seed(LocalApp app, long user) {
        String owner = String.valueOf(user);
        app.backend().seed(owner, "department", "{\"id\":1,\"name\":\"外科\",\"parentId\":0}");
        app.backend().seed(owner, "department", "{\"id\":2,\"name\":\"眼科\",\"parentId\":0}");
        app.backend().seed(owner, "department", "{\"id\":11,\"name\":\"普外科\",\"parentId\":1}");
        app.backend().seed(owner, "department", "{\"id\":12,\"name\":\"骨科\",\"parentId\":1}");
        app.backend().seed(owner, "storeResource", "{\"id\":5,\"resourceName\":\"术后饮食\",\"link\":\"http://127.0.0.1/diet.html\",\"specialityId\":1,\"childId\":11}");
        app.backend().seed(owner, "storeResource", "{\"id\":6,\"resourceName\":\"骨折康复\",\"link\":\"http://127.0.0.1/bone.html\",\"specialityId\":1,\"childId\":12}");
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tap(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void departmentThenSubDepartmentListsItsArticlesWhichOpen() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            seed(app, app.signIn("13700030001", "secret01"));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FollowupPatient patient = new FollowupPatient();
            patient.setId("31");
            // as the chat's education menu opens the library
            FollowupPatientEducationListActivity.goPatientEducation(host, FollowupResourcePreviewActivity.OperationType.Send, patient);
            Activity library = next(host, FollowupPatientEducationListActivity.class);
            library.findViewById(R.id.followup_resource_store).performClick();

            FollowupFirstDepartmentListActivity first = next(library, FollowupFirstDepartmentListActivity.class);
            ListView departments = first.findViewById(R.id.followup_patient_education_disease_list);
            LocalApp.idleUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 2);
            assertEquals("外科", departments.getAdapter().getItem(0));
            tap(departments, 0);

            SecondDepartmentActivity second = next(first, SecondDepartmentActivity.class);
            ListView subs = second.findViewById(R.id.second_department_list_view);
            LocalApp.idleUntil(() -> subs.getAdapter() != null && subs.getAdapter().getCount() == 2);
            assertEquals("普外科", subs.getAdapter().getItem(0));
            tap(subs, 0);

            FollowupPatientEducationStoreListActivity store = next(second, FollowupPatientEducationStoreListActivity.class);
            ListView articles = store.findViewById(R.id.followup_patient_education_store_list);
            LocalApp.idleUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 1);
            assertEquals("术后饮食", ((FollowupResource) articles.getAdapter().getItem(0)).getResourceName());
            assertEquals("普外科", ((android.widget.TextView) store.findViewById(R.id.back_title_title)).getText().toString());
            tap(articles, 0);
            Intent details = shadowOf(store).getNextStartedActivity();
            assertEquals(FollowupPatientEducationDetailsActivity.class.getName(), details.getComponent().getClassName());

            // added to "my patient education", the article is listed in the doctor's library
            Activity article = Robolectric.buildActivity(FollowupPatientEducationDetailsActivity.class, details).setup().get();
            View add = Views.withText(article.getWindow().getDecorView(), "添加到我的患者教育");
            add.performClick();
            LocalApp.idleUntil(() -> add.getVisibility() == View.GONE);
            FollowupPatientEducationListActivity.goPatientEducation(host, FollowupResourcePreviewActivity.OperationType.Send, patient);
            ListView mine = next(host, FollowupPatientEducationListActivity.class).findViewById(R.id.followup_resource_my_list);
            LocalApp.idleUntil(() -> mine.getAdapter().getCount() == 1);
            assertEquals("术后饮食", ((FollowupResource) mine.getAdapter().getItem(0)).getResourceName());
        }
    }

    @Test
    public void departmentWithoutSubDepartmentsOpensItsStoreWhichSaysWhenEmpty() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            seed(app, app.signIn("13700030002", "secret02"));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FollowupFirstDepartmentListActivity.goFirstDepartmentListActivity(host);
            FollowupFirstDepartmentListActivity first = next(host, FollowupFirstDepartmentListActivity.class);
            ListView departments = first.findViewById(R.id.followup_patient_education_disease_list);
            LocalApp.idleUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 2);
            tap(departments, 1);

            FollowupPatientEducationStoreListActivity store = next(first, FollowupPatientEducationStoreListActivity.class);
            assertEquals(0, store.getIntent().getIntExtra(FollowupPatientEducationStoreListActivity.CHILD_ID, -1));
            View noData = store.findViewById(R.id.followup_patient_education_no_data);
            LocalApp.idleUntil(() -> noData.getVisibility() == View.VISIBLE);
            assertEquals(null, ((ListView) store.findViewById(R.id.followup_patient_education_store_list)).getAdapter());
        }
    }

    @Test
    public void tappingTheFooterOfAFullFirstPageOpensNothing() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            String owner = String.valueOf(app.signIn("13700030003", "secret03"));
            for (int i = 1; i <= 30; i++) {
                app.backend().seed(owner, "storeResource", "{\"id\":" + (100 + i) + ",\"resourceName\":\"第" + i
                        + "篇\",\"link\":\"http://127.0.0.1/" + i + ".html\",\"specialityId\":1,\"childId\":11}");
            }
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FollowupPatientEducationStoreListActivity.go(host, 1, 11, "普外科");
            FollowupPatientEducationStoreListActivity store = next(host, FollowupPatientEducationStoreListActivity.class);
            ListView articles = store.findViewById(R.id.followup_patient_education_store_list);
            // a full page of 30 gets the "loading more" footer as row 30
            LocalApp.idleUntil(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 31);
            articles.performItemClick(articles.getAdapter().getView(30, null, articles), 30, 30);
            assertEquals(null, shadowOf(store).getNextStartedActivity());
        }
    }
}
