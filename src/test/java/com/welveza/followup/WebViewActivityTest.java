package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.model.WebViewOptions;
import com.welveza.followup.utils.UserSystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The built-in web page: opened signed in with the session key, its menu copies the page's address without it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void pageOpensWithTheSessionKeyAndTheMenuCopiesItsPlainAddress() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        XSLApplicationLike.init(application);
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000509", "secret09");
            // as the user centre's "promotion code" entry opens it
            WebViewOptions options = new WebViewOptions();
            options.setTitle("填写推广码");
            options.setShouldShowMenu(true);
            options.setURL("http://127.0.0.1:18126/invite.html?userId=9");
            WebViewActivity.openInternal(application, options);
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                    shadowOf(application).getNextStartedActivity()).setup().get();

            assertEquals("填写推广码", ((TextView) page.findViewById(R.id.back_title_title)).getText().toString());
            WebView web = findWebView(page.findViewById(R.id.web_view_container));
            assertEquals("http://127.0.0.1:18126/invite.html?userId=9&sessionKey=" + UserSystemUtil.getUserToken(),
                    shadowOf(web).getLastLoadedUrl());
            assertEquals(View.GONE, page.findViewById(R.id.social_share).getVisibility());

            page.findViewById(R.id.back_title_right_img).performClick();
            ListView menu = shadowOf(application).getLatestPopupWindow().getContentView().findViewById(R.id.lv_more);
            menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
            ClipboardManager clip = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("http://127.0.0.1:18126/invite.html?userId=9", clip.getText().toString());
            assertTrue(!shadowOf(application).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void aPageLeftForAnotherScreenIsNotLoadedAgainWhenComeBackTo() {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL", "http://127.0.0.1:18126/form.html");
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView web = findWebView(page.get().findViewById(R.id.web_view_container));

        page.pause().stop().restart().start().resume();
        // a reload would drop what was typed into the page's form
        assertEquals(0, shadowOf(web).getReloadInvocations());
    }

    private static WebView findWebView(View container) {
        return (WebView) ((ViewGroup) container).getChildAt(0);
    }
}
