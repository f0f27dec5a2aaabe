package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.MediaStoreImages;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.followup.model.MedicalRecord_Affix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Picking gallery images into a record: the albums from MediaStore, the picked image copied in and its rows written. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridViewActivityTest {

    /** The gallery holds two camera images; before it, what the start (ExtraWorkInitHelper) does before a record screen is reached. */
    private static void twoCameraImages() throws Exception {
        com.welveza.followup.application.XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        MediaStoreImages.register();
        MediaStoreImages.image("Camera", "IMG_1.jpg", 100);
        MediaStoreImages.image("Camera", "IMG_2.jpg", 200);
    }

    /** Taps OK, which shows this word (the count picked), and waits until the picks are stored. */
    private static void confirm(ImageGridViewActivity screen, String word) throws Exception {
        TextView ok = screen.findViewById(R.id.quit);
        assertEquals(word, ok.getText().toString());
        ok.performClick();
        LocalApp.idleUntil(screen::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraAlbumOpensAnotherIsPickedAndItsImageIsCopiedIntoTheRecord() throws Exception {
        twoCameraImages();
        String shot = MediaStoreImages.image("Screenshots", "S_1.jpg", 300);

        // nothing in the program opens it; opened for a record's event as its capture screen's callers do
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageGridViewActivity.class)
                .putExtra("uid", "m33").putExtra("event_uid", "e33");
        ImageGridViewActivity screen = Robolectric.buildActivity(ImageGridViewActivity.class, open).setup().get();
        GridView grid = screen.findViewById(R.id.imageGridView);
        LocalApp.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        TopBarView bar = screen.findViewById(R.id.image_grid_view_top_bar);
        assertEquals("Camera", bar.getTitle().getText().toString());

        // the album list: one row per folder with its count, newest first
        bar.getRightImageView().performClick();
        ListView albums = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.pplistview);
        assertEquals(2, albums.getAdapter().getCount());
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        LocalApp.idleUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Screenshots", bar.getTitle().getText().toString());

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        confirm(screen, "确定(1)");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("m33", shadowOf(screen).getResultIntent().getStringExtra("uid"));
        List<MedicalRecord_Affix> affixes = MedicalRecord_AffixDao.getInstance().findAllAffixInEa("e33", "m33");
        assertEquals(1, affixes.size());
        File copy = new File(affixes.get(0).getFilepath());
        assertTrue(copy.exists() && !copy.getAbsolutePath().equals(shot));
        assertEquals(new File(shot).length(), copy.length());
        assertEquals("image", affixes.get(0).getFiletype());
        assertNotNull(Chart_TimelineDao.getInstance().findId("e33"));
    }

    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.drarorel.dossier.util") // its clock is the device's, which stands still while the picks are copied
    public void twoPicksAreStoredAsTwoAttachmentsInTwoFiles() throws Exception {
        twoCameraImages();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageGridViewActivity.class)
                .putExtra("uid", "m34").putExtra("event_uid", "e34");
        ImageGridViewActivity screen = Robolectric.buildActivity(ImageGridViewActivity.class, open).setup().get();
        GridView grid = screen.findViewById(R.id.imageGridView);
        LocalApp.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        confirm(screen, "确定(2)");

        List<MedicalRecord_Affix> affixes = MedicalRecord_AffixDao.getInstance().findAllAffixInEa("e34", "m34");
        assertEquals(2, affixes.size());
        java.util.Set<String> files = new java.util.HashSet<>();
        for (MedicalRecord_Affix affix : affixes) {
            assertTrue(new File(affix.getFilepath()).exists());
            files.add(affix.getFilepath());
        }
        assertEquals(2, files.size());
    }
}
