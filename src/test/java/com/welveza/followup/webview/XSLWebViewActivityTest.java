package com.welveza.followup.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarorel.dossier.followup.FeedbackWebViewActivity;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.followupsolution.FollowupUserDefinedSolutionModifyActivity;
import com.welveza.followup.utils.UserSystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The follow-up web container: the app's own pages get the session key, others don't; its JS bridge drives the screen and opens the app's own pages. */
@RunWith(RobolectricTestRunner.class)
public class XSLWebViewActivityTest {

    private static XSLWebViewActivity open(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewActivity.go(host, XSLWebViewActivity.class, new XSLWebViewActivity.Builder().setURL(url).setTitle("Education").shouldAddSessionKey(true).build());
        return Robolectric.buildActivity(XSLWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String loaded(XSLWebViewActivity page) {
        return shadowOf(Views.first(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void ownPageGetsTheSessionKeyAndTheBridgeSetsTitleOpensTheMallAndFeedbackAndCloses() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700090007", "secret07");
            XSLWebViewActivity page = open("https://m.first-site.example/edu?id=1");
            assertEquals("https://m.first-site.example/edu?id=1&sessionKey=" + UserSystemUtil.getUserToken(), loaded(page));
            assertFalse(loaded(open("https://other.example/edu")).contains("sessionKey"));

            page.setNavTitle("Diet after surgery");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Diet after surgery", ((TextView) page.findViewById(R.id.back_title_title)).getText().toString());

            page.goCreditMarket();
            shadowOf(Looper.getMainLooper()).idle();
            Intent mall = shadowOf(page).getNextStartedActivity();
            assertEquals("app://followup/XSLCredit", mall.getDataString());
            assertEquals(XSLCreditActivity.class.getName(), page.getPackageManager().resolveActivity(mall, 0).activityInfo.name);

            page.feedback();
            shadowOf(Looper.getMainLooper()).idle();
            Intent feedback = shadowOf(page).getNextStartedActivity();
            assertEquals(FeedbackWebViewActivity.class.getName(), page.getPackageManager().resolveActivity(feedback, 0).activityInfo.name);

            page.close();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void videoLinkWithNoPlayerOnTheDeviceLeavesThePageOpen() {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        XSLWebViewActivity page = open("https://other.example/edu");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertTrue(page.onOverrideUrlLoading(null, "https://other.example/talk.mp4"));
        assertFalse(page.isFinishing());
    }

    private static BannerContentActivity openBanner(String url) {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        XSLWebViewActivity.go(host, BannerContentActivity.class, new XSLWebViewActivity.Builder().setURL(url).build());
        return Robolectric.buildActivity(BannerContentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void bannerSocialButtonOpensTheSocialPage() {
        BannerContentActivity banner = openBanner("http://localhost/banner/3");

        banner.goSocial();
        shadowOf(Looper.getMainLooper()).idle();
        Intent social = shadowOf(banner).getNextStartedActivity();
        assertEquals(XSLWebViewActivity.class.getName(), banner.getPackageManager().resolveActivity(social, 0).activityInfo.name);
    }

    @Test
    public void bannerCustomSolutionCallOpensTheCreateSolutionScreen() {
        BannerContentActivity banner = openBanner("http://localhost/banner/4");
        banner.goCreateCustomSolution();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FollowupUserDefinedSolutionModifyActivity.class.getName(),
                shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
    }
}
