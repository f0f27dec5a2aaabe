package com.drarorel.dossier.medicalrecord.usercenter.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.usercenter.activities.LoginActivity;
import com.drarorel.usercenter.activities.UserCenterWebActivity;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.welveza.followup.FollowupQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The More page: the follow-up QR code wants a signed-in user; identity certification opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    private static String next(MoreActivity m) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(m).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void qrCodeAsksASignedOutUserToSignInAndIdentityAuthOpensItsPage() {
        MoreActivity m = Robolectric.buildActivity(MoreActivity.class).setup().get();
        Views.tap(m, "我的二维码");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next(m));

        UserInfoSharedPreference.saveSession(XSLApplicationLike.getInstance(), 3070, "token-3070", "13800003070", "secret70");
        Views.tap(m, "我的二维码");
        assertEquals(FollowupQrCodeActivity.class.getName(), next(m));

        Views.tap(m, "执业认证");
        Intent auth = shadowOf(m).getNextStartedActivity();
        assertEquals(UserCenterWebActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("/h5/identity?projectId=0", auth.getStringExtra(UserCenterWebActivity.EXTRA_PATH));
    }
}
