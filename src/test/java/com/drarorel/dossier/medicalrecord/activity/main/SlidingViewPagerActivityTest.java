package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.helpers.MedicalRecordRepositories;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.util.IOUtils;
import com.welveza.followup.model.MedicalRecord_Affix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Attachment browser: a photo saved into a record event is shown and deleted from it. */
@RunWith(RobolectricTestRunner.class)
public class SlidingViewPagerActivityTest {

    @Test
    public void deletingTheOnlyAttachmentRemovesItAndCloses() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        File f = new File(IOUtils.getExternalDirForRecord(), "p7.jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        MedicalRecord_Affix affix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();
        affix.setMedicalrecorduid("m7");
        affix.setFiletype("image");
        affix.setFilepath(f.getAbsolutePath());
        // as the camera screen stores a shot
        MedicalRecordRepositories.getInstance().saveAttachmentInfo(affix, "e7");
        MedicalRecordRepositories.getInstance().updateChart_Timeline("e7", "m7", "");

        Intent in = new Intent().putExtra("filepath", f.getAbsolutePath()).putExtra("eventuid", "e7")
                .putExtra("medicalrecorduid", "m7");
        SlidingViewPagerActivity a = Robolectric.buildActivity(SlidingViewPagerActivity.class, in).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.delete_img).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalApp.idleUntil(a::isFinishing);
        assertNull(MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(affix.getUid()));
        assertTrue(!f.exists());
    }

    @Test
    public void pageSurvivesRecreation() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        File f = new File(IOUtils.getExternalDirForRecord(), "p8.jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        MedicalRecord_Affix affix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();
        affix.setMedicalrecorduid("m8");
        affix.setFiletype("image");
        affix.setFilepath(f.getAbsolutePath());
        MedicalRecordRepositories.getInstance().saveAttachmentInfo(affix, "e8");
        MedicalRecordRepositories.getInstance().updateChart_Timeline("e8", "m8", "");

        Intent in = new Intent().putExtra("filepath", f.getAbsolutePath()).putExtra("eventuid", "e8")
                .putExtra("medicalrecorduid", "m8");
        ActivityController<SlidingViewPagerActivity> c = Robolectric.buildActivity(SlidingViewPagerActivity.class, in).setup();
        shadowOf(Looper.getMainLooper()).idle();
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().findViewById(R.id.delete_img).isShown());
    }
}
