package com.welveza.followup.doctoradvice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.welveza.xslwebview.view.XSLWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/** The doctor-advice page: loads its address and hands the page's file requests to the system picker. */
@RunWith(RobolectricTestRunner.class)
public class DoctorAdviceWebViewActivityTest {

    @Test
    public void pageLoadsAndItsFileRequestsGetThePickedFilesOrNothing() {
        // nothing in the program opens it; opened through its own start(), as a chat screen would
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        DoctorAdviceWebViewActivity.start(chat, "http://127.0.0.1:18126/advice.html");
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals("Activity", opened.getStringExtra("source_page"));
        DoctorAdviceWebViewActivity page = Robolectric.buildActivity(DoctorAdviceWebViewActivity.class, opened).setup().get();
        WebView web = ((XSLWebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        assertEquals("http://127.0.0.1:18126/advice.html", shadowOf(web).getLastLoadedUrl());

        AtomicReference<Uri[]> picked = new AtomicReference<>(new Uri[0]);
        ValueCallback<Uri[]> callback = picked::set;
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertTrue(get.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent two = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        two.setClipData(clip);
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, two);
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1"), Uri.parse("content://media/2")}, picked.get());

        // a cancelled pick releases the page's request with nothing
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());

        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
