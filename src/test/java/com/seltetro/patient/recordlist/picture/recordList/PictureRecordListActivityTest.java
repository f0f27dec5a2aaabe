package com.seltetro.patient.recordlist.picture.recordList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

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
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.welveza.mediaX.MediaXPickerActivity;
import com.welveza.xslwebview.XSLWebViewEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The patient's picture records offered to a web page: only picture records, an empty state, closed when the patient goes; the pictures chosen there reach the page. */
@RunWith(RobolectricTestRunner.class)
public class PictureRecordListActivityTest {

    /** As the app start does: the images the screens load are fetched through the follow-up part's loader, which reads its Application. */
    @Before
    public void startedApp() {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
    }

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

    @Test
    public void picturesChosenThereReachThePagesSelectPatientPictureCall() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710074801", "secret01");
            int patientId = patient("Page picture patient");
            List<PictureContent.ContentValueBean> uploaded = new ArrayList<>();
            for (String name : new String[]{"wound-a.jpg", "wound-b.jpg"}) {
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                uploaded.add(new PictureContent.ContentValueBean(LocalApp.upload(file, "content.casehistory.file").getFileUrl(), 1));
            }
            PictureContent photos = new PictureContent("Wound", uploaded);
            HttpClient.getPatientContentService().savePictureContent(patientId, photos.getUid(), photos)
                    .lift(new HttpResponseListOperator<>()).toBlocking().first();
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20); // 4 GB free

            // the page (its script through the bridge) asks for up to 3 of the patient's pictures
            Activity page = Seeds.opened(MedclipsWebViewActivity.class, caller -> MedclipsWebViewActivity.start(caller, "https://page.example/a"));
            WebView web = Views.first(page.getWindow().getDecorView(), WebView.class);
            Object bridge = shadowOf(web).getJavascriptInterface(XSLWebViewEngine.BRIDGE_NAME);
            Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
            exec.setAccessible(true);
            exec.invoke(bridge, "XSLImagePlugin", "cb7", "selectPatientPicture", "{\"limit\":3,\"patientId\":" + patientId + "}");
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("cb7")); // no "function not exists": answered once chosen

            // the user opens the picture record and chooses both pictures
            Activity list = Robolectric.buildActivity(PictureRecordListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            LocalApp.idleUntil(() -> Views.shown(list, "Wound") != null);
            Views.tap(list, "Wound");
            Seeds.opened(list, MediaXPickerActivity.class);
            AlertDialog pictures = (AlertDialog) ShadowDialog.getLatestDialog();
            pictures.getListView().performItemClick(null, 0, 0);
            pictures.getListView().performItemClick(null, 1, 1);
            pictures.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            LocalApp.idleUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"cb7\",true,"));
            String js = shadowOf(web).getLastEvaluatedJavascript();
            String answer = new org.json.JSONArray("[" + js.substring(js.indexOf("true,") + 5, js.lastIndexOf(')')) + "]").getString(0);
            org.json.JSONArray images = new org.json.JSONObject(answer).getJSONArray("images");
            assertEquals(2, images.length());
            for (int i = 0; i < images.length(); i++) {
                assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), images.getJSONObject(i).getString("filename")).isFile());
                assertTrue(images.getJSONObject(i).getString("thumbnail").length() > "data:image/jpeg;base64,".length());
            }
        }
    }
}
