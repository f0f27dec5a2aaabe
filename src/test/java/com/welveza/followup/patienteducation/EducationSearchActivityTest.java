package com.welveza.followup.patienteducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.dao.FollowupDao;
import com.welveza.followup.form.FollowupResourcePreviewActivity;
import com.welveza.followup.model.FollowupResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EducationSearchActivityTest {

    @Test
    public void searchListsTheStoredEducationThatMatchesOrShowsEmpty() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        FollowupResource diet = new FollowupResource();
        diet.setId(7);
        diet.setResourceName("Diet after surgery");
        diet.setContentType(2);
        diet.setStatus(1);
        FollowupDao.getInstance().insertFollowupResource(Arrays.asList(diet));

        // as the education library's search bar opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EducationSearchActivity.class)
                .putExtra("OperationType", FollowupResourcePreviewActivity.OperationType.View)
                .putExtra("isSelectAll", true);
        EducationSearchActivity search = Robolectric.buildActivity(EducationSearchActivity.class, intent).setup().get();
        EditText box = search.findViewById(R.id.search_top_bar_editText);
        ListView list = search.findViewById(R.id.education_list);

        box.setText("diet");
        LocalApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(diet.getResourceName(), ((FollowupResource) list.getAdapter().getItem(0)).getResourceName());

        box.setText("asthma");
        View empty = search.findViewById(R.id.search_education_empty);
        LocalApp.idleUntil(() -> empty.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 0);
        String noResults = ((TextView) search.findViewById(R.id.search_patient_default_tips)).getText().toString();
        assertNotNull(Views.shown(search, noResults));

        // a later search that finds the education no longer says there are no results
        box.setText("diet");
        LocalApp.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertNull(Views.shown(search, noResults));
    }
}
