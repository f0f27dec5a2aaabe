package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.util.IOUtils;
import com.welveza.followup.model.MedicalRecord_Affix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Rotating an uploaded record image stores it as a new affix and keeps the original as deleted. */
@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {

    @Test
    public void rotatedImageBecomesNewAffix() throws Exception {
        // what the start (ExtraWorkInitHelper) does before a record screen is reached
        com.welveza.followup.application.XSLApplicationLike.init(org.robolectric.RuntimeEnvironment.getApplication());
        // settings: no album copy (the JVM here can't open a MediaStore stream)
        com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService.getInstance().setSavePhotoAlbum(false);
        File img = new File(IOUtils.getExternalDirForRecord(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MedicalRecord_Affix affix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();
        affix.setMedicalrecorduid("m5");
        affix.setFiletype("image");
        affix.setFilepath(img.getAbsolutePath());
        affix.setAttachmentuploadstatus("1");
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);

        Intent in = new Intent().putExtra(EditImageActivity.IMAGE_PATH, img.getAbsolutePath())
                .putExtra(EditImageActivity.AFFIX_UID, affix.getUid())
                .putExtra(EditImageActivity.MEDICAL_RECORD_UID, "m5")
                .putExtra(EditImageActivity.EVENT_UID, "e5");
        EditImageActivity a = Robolectric.buildActivity(EditImageActivity.class, in).setup().get();
        a.findViewById(R.id.rotateImage).performClick();
        a.findViewById(R.id.saveImage).performClick();
        for (int i = 0; i < 50 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String newUid = shadowOf(a).getResultIntent().getStringExtra(EditImageActivity.NEW_AFFIX_UID);
        assertNotEquals(affix.getUid(), newUid);
        assertEquals("0", MedicalRecord_AffixDao.getInstance().findDeletedMedicalRecord_Affix(affix.getUid()).getStatus());
        assertTrue(new File(MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(newUid).getFilepath()).exists());
    }
}
