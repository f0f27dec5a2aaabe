package com.drarorel.dossier.medicalrecord.usercenter.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.SetPdActivity;
import com.drarorel.dossier.activity.set.PushManageActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.medicalrecord.activity.main.PrivacyPolicyActivity;
import com.drarorel.dossier.testsupport.Launch;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.util.MedclipsPropertyUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.activities.UserCenterWebActivity;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.seltetro.views.webview.MedclipsWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;

/** Settings and the screens it opens: toggles, image quality, account and security (app lock), push, log out, about. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class SettingActivityTest {

    private final AppUseStateShareService state() {
        return AppUseStateShareService.getInstance();
    }

    /** A session kept on the device; tests that reach the back end sign in through the app instead. */
    @Before
    public void signIn() {
        UserInfoSharedPreference.saveSession(XSLApplicationLike.getInstance(), 3010, "token-3010", "13800003010", "secret10");
        AppUseStateShareService.ausss = null;
    }

    /** Taps the row that shows this text and opens the activity it starts, as Android would. */
    private static Activity follow(Activity from, String row) throws Exception {
        return open(from, row).get();
    }

    private static ActivityController<? extends Activity> open(Activity from, String row) throws Exception {
        Views.tap(from, row);
        shadowOf(Looper.getMainLooper()).idle();
        return next(from);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i)
                .setup();
    }

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void togglesAndImageQualityAreStored() throws Exception {
        SettingActivity s = settings();
        boolean offline = state().getOfflineModeState();
        boolean album = state().getSavePhotoAlbum();
        boolean saver = state().isSaveDataModeOff();
        ((CompoundButton) s.findViewById(R.id.setting_main_offline_mode)).toggle();
        ((CompoundButton) s.findViewById(R.id.setting_main_save_photo_album)).toggle();
        ((CompoundButton) s.findViewById(R.id.setting_main_net_slipbutton)).toggle();
        assertEquals(!offline, state().getOfflineModeState());
        assertEquals(!album, state().getSavePhotoAlbum());
        assertEquals(!saver, state().isSaveDataModeOff());

        Activity quality = follow(s, "高清图片");
        assertEquals(SetImgQualityActivity.class, quality.getClass());
        ((CompoundButton) quality.findViewById(R.id.imgquality_main_high_rbtn)).setChecked(true);
        assertTrue(state().getSaveHDImg());
    }

    @Test
    public void appLockIsSetAndRemovedInAccountsAndSecurity() throws Exception {
        ActivityController<? extends Activity> safetyScreen = open(settings(), "账户与安全");
        Activity safety = safetyScreen.get();
        assertEquals(AccountsSafetyActivity.class, safety.getClass());

        ((CompoundButton) safety.findViewById(R.id.accounts_safety_lock_password_status)).setChecked(true);
        Activity set = next(safety).get();
        assertEquals(SetPdActivity.class, set.getClass());
        ((EditText) set.findViewById(R.id.new_pd_et)).setText("1234");
        ((EditText) set.findViewById(R.id.quit_pd_et)).setText("1243");
        set.findViewById(R.id.pdate_password_submit).performClick();
        assertFalse("a confirmation that differs is refused", state().isOpenMyPD());
        ((EditText) set.findViewById(R.id.quit_pd_et)).setText("1234");
        set.findViewById(R.id.pdate_password_submit).performClick();
        assertTrue(set.isFinishing());
        assertTrue(state().isOpenMyPD());
        assertEquals("1234", state().getMyPD());

        safetyScreen.pause().resume();
        ((CompoundButton) safety.findViewById(R.id.accounts_safety_lock_password_status)).setChecked(false);
        Activity close = next(safety).get();
        ((EditText) close.findViewById(R.id.quit_pd_et)).setText("9999");
        close.findViewById(R.id.pdate_password_submit).performClick();
        assertTrue("a wrong PIN does not remove the lock", state().isOpenMyPD());
        ((EditText) close.findViewById(R.id.quit_pd_et)).setText("1234");
        close.findViewById(R.id.pdate_password_submit).performClick();
        assertFalse(state().isOpenMyPD());
    }

    @Test
    public void appLockPinIsChangedOnlyWithTheOldOne() throws Exception {
        state().setOpenMyPD(true);
        state().setMyPDedit("1234");
        Activity safety = open(settings(), "账户与安全").get();
        Activity change = follow(safety, "修改锁定密码");
        ((EditText) change.findViewById(R.id.old_pd_et)).setText("4321");
        ((EditText) change.findViewById(R.id.new_pd_et)).setText("5678");
        ((EditText) change.findViewById(R.id.quit_pd_et)).setText("5678");
        change.findViewById(R.id.pdate_password_submit).performClick();
        assertEquals("a wrong old PIN changes nothing", "1234", state().getMyPD());
        ((EditText) change.findViewById(R.id.old_pd_et)).setText("1234");
        change.findViewById(R.id.pdate_password_submit).performClick();
        assertTrue(change.isFinishing());
        assertEquals("5678", state().getMyPD());
        assertTrue(state().isOpenMyPD());
    }

    @Test
    public void accountRowsAndTheOtherUserCentreEntriesOpenPagesTheUserCentreServes() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800003012", "secret12");
            Activity safety = open(settings(), "账户与安全").get();
            String[] pages = {"/h5/mobile", "/h5/password"};
            String[] rows = {"修改手机号码", "修改密码"};
            for (int i = 0; i < rows.length; i++) {
                Views.tap(safety, rows[i]);
                Intent page = shadowOf(safety).getNextStartedActivity();
                assertServed(page, pages[i]);
            }
            Views.tap(safety, "注销账户");
            Intent logOff = shadowOf(safety).getNextStartedActivity();
            assertEquals(MedclipsWebViewActivity.class.getName(), logOff.getComponent().getClassName());
            assertTrue(logOff.getStringExtra("url").endsWith("/logoff"));

            // register (signed-out Me tab), edit profile (signed-in Me tab) and identity authentication (More)
            UserSystemUtil.goToRegisterActivity(safety);
            assertServed(shadowOf(safety).getNextStartedActivity(), "/h5/register");
            UserSystem.goToUserInfoEditActivity(safety);
            assertServed(shadowOf(safety).getNextStartedActivity(), "/h5/user/edit");
            UserSystem.goToIdentityAuthActivity(safety, "0", "");
            assertServed(shadowOf(safety).getNextStartedActivity(), "/h5/identity?projectId=0");
        }
    }

    /** The user-centre page of this path opens at url.user_center + the path, which the back end answers with a page. */
    private static void assertServed(Intent page, String path) throws Exception {
        assertEquals(UserCenterWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(path, page.getStringExtra(UserCenterWebActivity.EXTRA_PATH));
        Activity web = Robolectric.buildActivity(UserCenterWebActivity.class, page).setup().get();
        String url = shadowOf(Views.first(web.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertEquals(MedclipsPropertyUtil.getInstance().getProperties().getProperty("url.user_center") + path, url);
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, get.getResponseCode());
        assertTrue(get.getContentType().startsWith("text/html"));
    }

    /** The follow-up push switch of Push management, once the back end has answered it (enabled). */
    private static Switch pushSwitch() throws Exception {
        Activity push = follow(settings(), "推送管理");
        assertEquals(PushManageActivity.class, push.getClass());
        Switch followup = Views.first(push.getWindow().getDecorView(), Switch.class);
        LocalApp.idleUntil(followup::isEnabled);
        return followup;
    }

    @Test
    public void pushSwitchIsOnUntilTheUserTurnsItOffAndThenReadsBackOff() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String user = String.valueOf(app.signIn("13800003013", "secret13"));
            Switch followup = pushSwitch();
            assertTrue(followup.isChecked());
            followup.performClick();
            LocalApp.idleUntil(() -> app.backend().stored(user, "pushSwitch").size() == 1);
            assertFalse(pushSwitch().isChecked());
        }
    }

    @Test
    public void logOutEndsTheSessionAndOpensTheLoginGate() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            app.signIn("13800003011", "secret11");
            SettingActivity s = settings();
            Views.tap(s, "退出登录");
            LocalApp.idleUntil(s::isFinishing);
            assertFalse(UserSystemUtil.hasUserLogin());
            Intent next = shadowOf(s).getNextStartedActivity();
            assertEquals(AccessControlActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheVersionFindsNoUpgradeAndOpensThePolicy() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            // About is reached after the start chain (it sets up the upgrade check): a signed-in
            // user who agreed before runs this version again
            MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
            MySharedPreferences.saveLastVersion(XSLApplicationLike.getInstance(),
                    XSLApplicationLike.appVersionInfo().versionCode);
            app.signIn("13800003012", "secret12");
            Launch.fromLauncher().to(MainTabActivity.class);
            Activity about = follow(settings(), "关于我们");
            assertEquals(AboutUsActivity.class, about.getClass());
            TextView flag = about.findViewById(R.id.usercenter_main_update_flag_view);
            // the back end answers that there is no newer version: the label shows the current one
            LocalApp.idleUntil(() -> flag.getText().toString().startsWith(about.getString(R.string.usercenter_currentVersion)));
            assertTrue(((TextView) about.findViewById(R.id.app_edition)).getText().toString().startsWith("版本："));

            // the privacy policy opens for reading, without the start-up agree bar
            Activity policy = follow(about, "隐私政策");
            assertEquals(PrivacyPolicyActivity.class, policy.getClass());
            assertEquals(View.GONE, policy.findViewById(R.id.cv_bottom).getVisibility());
        }
    }
}
