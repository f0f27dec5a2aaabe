package com.welveza.followup.commonActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.testsupport.Seeds;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowseImageActivityTest {

    @Test
    public void pagerCountsThePagesAndBackHandsTheImagesBack() {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("file:///a.jpg", "file:///b.jpg", "file:///c.jpg"));
        BrowseImageActivity browse = Seeds.opened(BrowseImageActivity.class, host -> BrowseImageActivity.go(host, urls, 1, false, true));
        TextView indicator = browse.findViewById(R.id.browse_image_indicator);
        assertEquals("2/3", indicator.getText().toString());
        assertEquals(View.GONE, browse.findViewById(R.id.menu).getVisibility());

        ((ViewPager) browse.findViewById(R.id.browse_image_view_pager)).setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());

        browse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browse.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browse).getResultCode());
        assertEquals(urls, shadowOf(browse).getResultIntent().getStringArrayListExtra("urls"));
    }
}
