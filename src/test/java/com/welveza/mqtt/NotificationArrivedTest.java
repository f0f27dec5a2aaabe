package com.welveza.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.pelvano.gopro.activity.StateDescActivity;

/** The account events of the user's MQTT topic, as SeawaterConnectionService subscribes them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationArrivedTest {

    private static String event(String event, String deviceId, String appName) {
        return "{\"event\":\"" + event + "\",\"data\":{\"message\":\"Signed in on another phone\",\"deviceid\":\""
            + deviceId + "\",\"appName\":\"" + appName + "\"}}";
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
        return view;
        }
        if (view instanceof ViewGroup) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
            return found;
            }
        }
        }
        return null;
    }

    @Test
    public void signOutEventAlertsThenLogsOutToTheLoginGate() {
        Application ctx = XSLApplicationLike.getInstance();
        UserInfoSharedPreference.saveSession(ctx, 31, "token-31", "13800000031", "secret31");
        Activity current = Robolectric.buildActivity(StateDescActivity.class).setup().get();

        // from this very device and app: a sign-out still counts
        new NotificationArrived(ctx).messageArrived("t", event(NotificationArrived.EVENT_USER_ACCOUNT_SIGNOUT,
            UserCenterUtil.getSecurityId(ctx), PackageUtil.getAppName(ctx)));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        find(alert.getWindow().getDecorView(), ctx.getString(com.drarorel.dossier.R.string.common_ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(UserSystem.hasUserLogin(ctx));
        Intent next = shadowOf(current).getNextStartedActivity();
        assertEquals(AccessControlActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AccessControlActivity.INTENT_GO_LOGIN, false));
    }

    @Test
    public void accountUpdateFromThisDeviceOrBadJsonShowsNothing() {
        Robolectric.buildActivity(StateDescActivity.class).setup();
        Application ctx = XSLApplicationLike.getInstance();
        NotificationArrived handler = new NotificationArrived(ctx);
        handler.messageArrived("t", event(NotificationArrived.EVENT_USER_PASSWORD_UPDATE,
            UserCenterUtil.getSecurityId(ctx), PackageUtil.getAppName(ctx)));
        handler.messageArrived("t", "not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
