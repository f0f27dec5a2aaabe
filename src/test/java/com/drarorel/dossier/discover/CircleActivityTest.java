package com.drarorel.dossier.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.drarorel.dossier.R;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The discussion circle page: opened signed in, its voice-comment bar shown and left for text, a circle opened from it, back closes it. */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

    @Test
    public void circlePageDrivesTheVoiceCommentBarAndOpensCircles() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13700080027", "secret27");
            // the profile the sign-in answer carries once the user has completed it
            NewUserInfoSharedPreference.saveUserInfo(RuntimeEnvironment.getApplication(),
                    new JsonParser().parse("{\"name\":\"Dr Lin\",\"hospital\":{\"name\":\"City Hospital\"}}").getAsJsonObject());
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            CircleActivity.go(host, "http://127.0.0.1:18126/circle.html");
            CircleActivity circle = Robolectric.buildActivity(CircleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            WebView web = Views.first(circle.getWindow().getDecorView(), WebView.class);
            assertEquals("http://127.0.0.1:18126/circle.html?back=goBack", shadowOf(web).getLastLoadedUrl());

            // the page asks for the voice-comment bar (JS: androidNative.showAudioCommentLayout(...))
            DiscussionCircleWebViewFragment page = (DiscussionCircleWebViewFragment) shadowOf(web).getJavascriptInterface("androidNative");
            page.showAudioCommentLayout("{\"discussUid\":\"d1\",\"commentUid\":\"c2\",\"title\":\"Hold to talk\"}");
            shadowOf(Looper.getMainLooper()).idle();
            Button record = circle.findViewById(R.id.btnRecord);
            assertEquals("Hold to talk", record.getText().toString());
            circle.findViewById(R.id.btnInputAndRecord).performClick();
            assertEquals("showTextCommentLayout(\"c2\")", shadowOf(web).getLastEvaluatedJavascript());
            assertNull(circle.findViewById(R.id.btnRecord));

            page.openCircleController("http://127.0.0.1:18126/circle/9");
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(circle).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(CircleActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18126/circle/9", next.getStringExtra(CircleActivity.KEY_TARGET_URL));

            page.getBack();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(circle.isFinishing());
        }
    }
}
