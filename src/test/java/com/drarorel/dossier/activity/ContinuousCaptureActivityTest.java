package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.views.DossierSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;

/** Photos taken into a record note: each shot is kept, and saving stores them as image attachments of the note. */
@RunWith(RobolectricTestRunner.class)
public class ContinuousCaptureActivityTest {

    @Test
    public void shotsAreSavedAsImageAttachmentsOfTheNote() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        Seeds.record("cap-1", null);

        // as the note editor's camera button starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContinuousCaptureActivity.class)
                .putExtra("source", "附件").putExtra("uid", "cap-1").putExtra("event_uid", "note-1").putExtra("flag", "0");
        ActivityController<ContinuousCaptureActivity> c = Robolectric.buildActivity(ContinuousCaptureActivity.class, intent).setup();
        ContinuousCaptureActivity camera = c.get();
        DossierSurfaceView preview = camera.findViewById(R.id.mSurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }

        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.onCameraCaptured(jpeg.toByteArray()); // the camera delivers two pictures
        TextView save = camera.findViewById(R.id.quit);
        LocalApp.idleUntil(() -> save.getText().toString().equals("确定(1)"));
        camera.onCameraCaptured(jpeg.toByteArray());
        LocalApp.idleUntil(() -> save.getText().toString().equals("确定(2)"));

        save.performClick();
        LocalApp.idleUntil(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals("note-1", shadowOf(camera).getResultIntent().getStringExtra("event_uid"));

        List<MedicalRecord_Affix> photos = MedicalRecord_AffixDao.getInstance().findAttachmentsByType("note-1", "cap-1", "image");
        assertEquals(2, photos.size());
        assertEquals("0", photos.get(0).getUploadstatus());
        assertNotNull(Chart_TimelineDao.getInstance().findId("note-1"));
        File stored = new File(photos.get(0).getFilepath());
        assertEquals(jpeg.size(), stored.length());
        assertTrue(new File(stored.getParent(), "c_" + stored.getName()).exists()); // the 180px thumbnail
    }
}
