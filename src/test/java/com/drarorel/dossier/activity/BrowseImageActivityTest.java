package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Image browser: opened on the given page, paged, and the edit bar opens the drawing editor on the shown image. */
@RunWith(RobolectricTestRunner.class)
public class BrowseImageActivityTest {

    @Test
    public void pagesAndEditsTheShownImage() {
        // what the start (ExtraWorkInitHelper) does before any screen past it is reached
        com.welveza.followup.application.XSLApplicationLike.init(org.robolectric.RuntimeEnvironment.getApplication());
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://localhost/a.jpg", "http://localhost/b.jpg"));
        BrowseImageActivity.go(caller, urls, 1, true, true);
        BrowseImageActivity a = Robolectric.buildActivity(BrowseImageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView indicator = a.findViewById(R.id.browse_image_indicator);
        assertEquals("2/2", indicator.getText().toString());

        ((ViewPager) a.findViewById(R.id.browse_image_view_pager)).setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());

        a.findViewById(R.id.browse_image_edit_bar).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(DrawImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(true, edit.getExtras().toString().contains("a.jpg"));
    }
}
