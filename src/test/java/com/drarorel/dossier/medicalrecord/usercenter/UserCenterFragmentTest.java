package com.drarorel.dossier.medicalrecord.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.XSLCreditActivity;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.usercenter.activities.UpdateAvatarActivity;
import com.welveza.minions.wrapper.XslReactNativeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The Me tab of a signed-in user: profile header, credits balance and mall (unpaid), wallet, avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class UserCenterFragmentTest {

    @Test
    public void meTabShowsTheUserWithNoCreditsAndOpensWalletAndAvatar() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800003020", "secret20");
            MySharedPreferences.setTrainActive(true);
            MySharedPreferences.setTrainProjectId("home");
            MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class,
                    new Intent().putExtra("isJump", true)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            a.findViewById(R.id.tab_usercenter).performClick();
            TextView balance = a.findViewById(R.id.user_center_balance);
            TextView cert = a.findViewById(R.id.status_cert);
            View mall = a.findViewById(R.id.usercenter_main_market);
            // the credits stand-in: balance 0, the mall not open (unpaid); the user is not certified
            LocalApp.idleUntil(() -> "0".contentEquals(balance.getText()) && "未认证".contentEquals(cert.getText())
                    && mall.getVisibility() == View.INVISIBLE);
            assertEquals("13800003020", ((TextView) a.findViewById(R.id.usercenter_login_main_txt_username)).getText().toString());

            Views.tap(a, "我的钱包");
            Intent wallet = shadowOf(a).getNextStartedActivity();
            assertEquals(XslReactNativeActivity.class.getName(), wallet.getComponent().getClassName());
            assertEquals("XSLUserRevenue", wallet.getStringExtra("REACT_NATIVE_COMPONENT"));
            assertEquals("13800003020", wallet.getBundleExtra("REACT_NATIVE_LAUNCH_OPTIONS").getBundle("userInfo").getString("tel"));

            a.findViewById(R.id.usercenter_login_main_avatar).performClick();
            assertEquals(UpdateAvatarActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aPushToTheCreditsMallOpensItOnTheMeTab() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800003022", "secret22");
            MainTabActivity.navigateToMainTab(RuntimeEnvironment.getApplication(), MainTabActivity.FLAG_USER_CENTER,
                    new JSONObject().put(MainTabActivity.NAVIGATION_TARGET, MainTabActivity.NAVIGATION_TARGET_CREDIT));
            Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class, push).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(UserCenterFragment.class, shownFragment(a));
            assertEquals(XSLCreditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static Class<?> shownFragment(MainTabActivity a) {
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }
}
