package com.welveza.followup.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The visit-site detail: edit mode, cancel back to the view, and confirm closing the screen. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTimeDetailActivityTest {

    @Test
    public void editCancelsBackToTheViewAndConfirmCloses() {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        // nothing in the program opens it; opened as the visiting-hours screen beside it would, with no extras
        VisitsTimeDetailActivity screen = Robolectric.buildActivity(VisitsTimeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VisitsTimeDetailActivity.class)).setup().get();
        TextView title = screen.findViewById(R.id.back_title_title);
        TextView right = screen.findViewById(R.id.back_title_right_text);
        View edit = screen.findViewById(R.id.edit_visits_site);
        assertEquals("出诊详情", title.getText().toString());
        assertEquals(View.GONE, edit.getVisibility());

        right.performClick();
        assertEquals("编辑出诊详情", title.getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.visits_site).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.remove_button).getVisibility());
        assertEquals(screen.getString(R.string.common_ensure), right.getText().toString());

        screen.findViewById(R.id.back_title_left_cancel).performClick();
        assertEquals("出诊详情", title.getText().toString());
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.back_title_left_img).getVisibility());
        assertFalse(screen.isFinishing());

        right.performClick();
        right.performClick();
        assertTrue(screen.isFinishing());
    }
}
