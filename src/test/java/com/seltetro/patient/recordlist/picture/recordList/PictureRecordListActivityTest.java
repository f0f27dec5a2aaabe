package com.seltetro.patient.recordlist.picture.recordList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.seltetro.http.HttpClient;
import com.seltetro.http.HttpResponseListOperator;
import com.seltetro.patient.model.record.TextRecord;
import com.seltetro.patient.model.record.content.PictureContent;
import com.seltetro.patient.model.record.content.TextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The patient's picture records offered to a web page: only picture records, an empty state, closed when the patient goes. */
@RunWith(RobolectricTestRunner.class)
public class PictureRecordListActivityTest {

    private static int patient(String name) {
        JSONObject patient = new JSONObject();
        patient.put("name", name);
        return Seeds.patientId(patient);
    }

    private static Activity open(int patientId) {
        return Seeds.opened(PictureRecordListActivity.class, page -> PictureRecordListActivity.start(page, patientId, 9));
    }

    @Test
    public void listsOnlyPictureRecordsAndClosesWhenThePatientIsDeleted() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800007091", "secret91");
            int withPictures = patient("Picture list patient");
            PictureContent photos = new PictureContent("Wound", Collections.singletonList(new PictureContent.ContentValueBean("wound.jpg", 1)));
            HttpClient.getPatientContentService().savePictureContent(withPictures, photos.getUid(), photos)
                    .lift(new HttpResponseListOperator<>()).toBlocking().first();
            TextContent note = new TextContent("Not a picture");
            HttpClient.getPatientContentService().saveTextContent(withPictures, new TextRecord(note, "patient").getRecordUid(), note)
                    .lift(new HttpResponseListOperator<>()).toBlocking().first();

            Activity list = open(withPictures);
            RecyclerView records = list.findViewById(R.id.picture_record_list);
            LocalApp.idleUntil(() -> Views.shown(list, "Wound") != null);
            assertEquals(1, records.getChildCount());
            assertEquals(records, Views.row(list, "Wound").getParent());
            assertEquals(View.GONE, list.findViewById(R.id.picture_record_tv_empty).getVisibility());

            LocalBroadcastManager.getInstance(list).sendBroadcast(new Intent("delete_patient"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(list.isFinishing());

            Activity empty = open(patient("No pictures"));
            LocalApp.idleUntil(() -> empty.findViewById(R.id.picture_record_tv_empty).getVisibility() == View.VISIBLE);
        }
    }
}
