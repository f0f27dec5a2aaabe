package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.seltetro.views.webview.MedclipsWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.time.Duration;

/** The boot ad, opened as the start-up routing opens it when a banner is cached. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class BootAdActivityTest {

    private static Intent banner(boolean firstInstall) {
        return new Intent(XSLApplicationLike.getInstance(), BootAdActivity.class)
                .putExtra("BANNER_PATH", XSLApplicationLike.getInstance().getFilesDir() + "/ad.png")
                .putExtra("BANNER_Id", 5)
                .putExtra("BANNER_ACTION", "http://127.0.0.1/ad")
                .putExtra("INSTALL_FIRST_TIME", firstInstall);
    }

    @Test
    public void countdownEndsAtTheLoginGate() throws Exception {
        BootAdActivity ad = Robolectric.buildActivity(BootAdActivity.class, banner(false)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ad.getString(R.string.skip_by_seconds, 4), ((TextView) ad.findViewById(R.id.skip_btn)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ad.isFinishing());
        assertEquals(AccessControlActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipOnFirstInstallOpensTheCarousel() throws Exception {
        BootAdActivity ad = Robolectric.buildActivity(BootAdActivity.class, banner(true)).setup().get();
        ad.findViewById(R.id.skip_btn).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(ViewPagerActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnThePictureOpensTheAdLink() throws Exception {
        try (FileOutputStream out = new FileOutputStream(XSLApplicationLike.getInstance().getFilesDir() + "/ad.png")) {
            Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BootAdActivity ad = Robolectric.buildActivity(BootAdActivity.class, banner(false)).setup().get();
        View root = ad.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View picture = ad.findViewById(R.id.ad_image);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        float x = at[0] + picture.getWidth() / 2f;
        float y = at[1] + picture.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(MedclipsWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ad", page.getStringExtra("url"));
    }
}
