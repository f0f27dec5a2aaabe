package com.drarorel.dossier.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.welveza.followup.followupsolution.FollowupUserDefinedSolutionModifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Banner / push page: its menu copies the page link, its share button opens the share board. */
@RunWith(RobolectricTestRunner.class)
public class BannerContentActivityTest {

    @Test
    public void menuCopiesTheLinkAndShareOpensTheBoard() {
        Application app = RuntimeEnvironment.getApplication();
        XSLWebViewActivity.go(app, BannerContentActivity.class,
                new XSLWebViewActivity.Builder().setURL("http://localhost/banner/7").setTitle("Spring clinic").build());
        BannerContentActivity page = Robolectric.buildActivity(BannerContentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        page.findViewById(R.id.back_title_right_img).performClick();
        ListView entries = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_more);
        entries.performItemClick(null, 1, 1); // copy link
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(clip.getText()), String.valueOf(clip.getText()).startsWith("http://localhost/banner/7"));
        assertEquals(page.getString(R.string.webview_copy_successfully), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.web_view_social_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        assertEquals(3, board.getListView().getAdapter().getCount()); // WeChat, Moments, QQ
    }

    @Test
    public void customSolutionCallOpensTheCreateSolutionScreen() {
        Application app = RuntimeEnvironment.getApplication();
        com.welveza.followup.application.XSLApplicationLike.init(app);
        XSLWebViewActivity.go(app, BannerContentActivity.class,
                new XSLWebViewActivity.Builder().setURL("http://localhost/banner/8").build());
        BannerContentActivity page = Robolectric.buildActivity(BannerContentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        page.goCreateCustomSolution();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FollowupUserDefinedSolutionModifyActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
