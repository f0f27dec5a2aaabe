package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.followup.application.XSLApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FollowupImageFullViewActivityTest {

    @Test
    public void imageLoadsOverThePlaceholderAndAMissingOneKeepsIt() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notice.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FollowupImageFullViewActivity shown = open("file://" + png.getAbsolutePath());
        LocalApp.idleUntil(() -> shown.findViewById(R.id.image_full_view_placeholder).getVisibility() == View.GONE);
        assertEquals(View.GONE, shown.findViewById(R.id.image_full_view_loading_indicator).getVisibility());
        shown.findViewById(R.id.image_full_view_close).performClick();
        assertTrue(shown.isFinishing());

        FollowupImageFullViewActivity missing = open("file:///no/such/image.png");
        LocalApp.idleUntil(() -> missing.findViewById(R.id.image_full_view_loading_txt).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, missing.findViewById(R.id.image_full_view_placeholder).getVisibility());
    }

    private static FollowupImageFullViewActivity open(String path) {
        // as a group notice's image opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowupImageFullViewActivity.class);
        intent.putExtra(FollowupImageFullViewActivity.IMAGE_PATH, path);
        return Robolectric.buildActivity(FollowupImageFullViewActivity.class, intent).setup().get();
    }
}
