package com.welveza.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Seeds;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welveza.followup.application.XSLApplicationLike;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowupQrCodeActivityTest {

    @Test
    public void doctorCardShowsTheDoctorAndTheCodeTheServerGives() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            long userId = app.signIn("1380000503", "secret03");
            FollowupQrCodeActivity card = Seeds.opened(FollowupQrCodeActivity.class, host -> FollowupQrCodeActivity.go(host));
            assertEquals("1380000503", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
            String url = decode(card);
            assertTrue(url, url.endsWith("?doctorId=" + userId));
        }
    }

    @Test
    public void teamCardShowsTheTeamAndCodesItsGroup() throws Exception {
        XSLApplicationLike.init(RuntimeEnvironment.getApplication());
        try (LocalApp app = LocalApp.start()) {
            app.signIn("1380000504", "secret04");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            FollowupQrCodeActivity.go(host, "pr4", 12, 0, "Heart", new int[]{0xFF3F7BF7, 0xFF5AA0FA}, "Heart team", "Ward 3", null);
            FollowupQrCodeActivity card = Robolectric.buildActivity(FollowupQrCodeActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            assertEquals("Heart team", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
            assertEquals("团队随访二维码", ((TextView) card.findViewById(R.id.title_bar_text)).getText().toString());
            assertEquals(View.GONE, card.findViewById(R.id.tv_hospital).getVisibility());
            String url = decode(card);
            assertTrue(url, url.contains("projectId=pr4&groupId=12") && !url.contains("patientId"));
        }
    }

    private static String decode(Activity card) throws Exception {
        ImageView qr = card.findViewById(R.id.img_qrcode);
        LocalApp.idleUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }
}
