package io.pelvano.gopro.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welveza.xslwebview.XSLWebViewEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import io.pelvano.gopro.activity.CourseRecordActivity;
import io.pelvano.gopro.activity.StateDescActivity;
import io.pelvano.gopro.activity.VideoLibraryActivity;

/** The course-record page's calls, as its script makes them through the bridge of the web view. */
@RunWith(RobolectricTestRunner.class)
public class XSLCourseRecorderPluginTest {

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void call(WebView web, String plugin, String method, String params) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(XSLWebViewEngine.BRIDGE_NAME);
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, plugin, "cb-1", method, params);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageStartsARecordingAndOpensTheLibrary() throws Exception {
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        CourseRecordWebViewActivity.go(from, "http://127.0.0.1:18126/course");
        CourseRecordWebViewActivity page = Robolectric.buildActivity(CourseRecordWebViewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView web = webView(page.getWindow().getDecorView());

        call(web, "XSLCourseRecorderPlugin", "courseRecord", "{\"pptUid\":\"ppt-7\",\"pptName\":\"Anatomy\","
                + "\"minSeconds\":30,\"pptImages\":[\"a.png\"],\"firstPageLimit\":true,\"cameraLocation\":1}");
        Intent record = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("ppt-7", record.getStringExtra("pptUid"));
        assertEquals("[\"a.png\"]", record.getStringExtra("pptImages"));
        assertEquals(30, record.getIntExtra("minSeconds", 0));

        call(web, "XSLCourseRecorderPlugin", "toIndexPage", "{\"pptListUrl\":\"u1\",\"uploadedVideoListUrl\":\"u2\",\"pptUidList\":[\"ppt-7\"]}");
        assertEquals(VideoLibraryActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        call(web, "NoSuchPlugin", "x", "{}");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("plugin not exists"));
    }

    @Test
    public void openingAPageWithoutAnAddressOpensNothing() throws Exception {
        Activity from = Robolectric.buildActivity(StateDescActivity.class).setup().get();
        CourseRecordWebViewActivity.go(from, "http://127.0.0.1:18126/course");
        CourseRecordWebViewActivity page = Robolectric.buildActivity(CourseRecordWebViewActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        call(webView(page.getWindow().getDecorView()), "XSLNavigationPlugin", "openNewWebView", null);
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
