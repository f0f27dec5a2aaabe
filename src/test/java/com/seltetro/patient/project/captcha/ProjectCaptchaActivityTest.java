package com.seltetro.patient.project.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.AppUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The project's SMS step when the server wants a human check first: the web captcha, then the code is sent. */
@RunWith(RobolectricTestRunner.class)
public class ProjectCaptchaActivityTest {

    /** As the project's entry checklist opens its SMS step. */
    private static ProjectCaptchaActivity open() {
        return Seeds.opened(ProjectCaptchaActivity.class, checklist -> ProjectCaptchaActivity.start(checklist, "Verify your mobile", "p21", "Trial", "config"));
    }

    /** Taps "get code": the web captcha dialog that the server's 402 opens. */
    private static Dialog webCaptcha(ProjectCaptchaActivity gate) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        gate.findViewById(R.id.tv_get_captcha).performClick();
        LocalApp.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The object the captcha page reaches as window.jsBridge. */
    private static JsBridge page(Dialog dialog) {
        WebView web = dialog.findViewById(R.id.dialogwebView);
        assertEquals(AppUrls.CAPTCHA_HTML_URL, shadowOf(web).getLastLoadedUrl());
        return (JsBridge) shadowOf(web).getJavascriptInterface("jsBridge");
    }

    @Test
    public void secondCodeWithinTheCountdownWantsTheWebCaptchaThenIsSent() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13710020002", "secret02");
            ProjectCaptchaActivity first = open();
            Views.tap(first, "获取验证码");
            LocalApp.idleUntil(() -> !first.findViewById(R.id.tv_get_captcha).isEnabled());
            String code = app.backend().captcha("13710020002", "PROJECT_SPACE_ACCESS");
            first.finish();

            // back again at once: the server asks for the human check, which the doctor first closes
            ProjectCaptchaActivity gate = open();
            Dialog dialog = webCaptcha(gate);
            page(dialog).getData("{\"ret\":2}");
            assertFalse(dialog.isShowing());
            assertTrue(gate.findViewById(R.id.tv_get_captcha).isEnabled());

            Thread.sleep(1100); // the button takes one click a second (wall clock)
            dialog = webCaptcha(gate);
            page(dialog).getData("{\"ret\":0,\"ticket\":\"t-21\",\"randstr\":\"@r21\"}");
            assertFalse(dialog.isShowing());
            LocalApp.idleUntil(() -> !gate.findViewById(R.id.tv_get_captcha).isEnabled());
            assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
            assertNotSame(code, app.backend().captcha("13710020002", "PROJECT_SPACE_ACCESS")); // a new code was sent
        }
    }
}
