package com.drarorel.dossier.medicalrecord.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.OpenPdActivity;
import com.drarorel.dossier.activity.ViewPagerActivity;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.testsupport.Launch;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.drarorel.dossier.throughTrain.ThroughTrainActivity;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.activities.LoginActivity;
import com.welveza.ad.model.BannerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The start chain from the launcher, one test per branch. Each step waits on the screen it
 * expects (the app's own background work takes what real time it needs on a loaded machine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class MainLoadingActivityTest {

    /** A user who agreed before, runs this version again and has checked the policy today. */
    private static void returning() {
        MySharedPreferences.setIsAgreeUserAgreementAndPrivacyPolicy(true);
        MySharedPreferences.setPrivacyRequestTime(TimeUtil.getTimeYMD());
        MySharedPreferences.saveLastVersion(XSLApplicationLike.getInstance(),
                XSLApplicationLike.appVersionInfo().versionCode);
    }

    private static void assertChain(Launch l, Class<?>... screens) {
        String[] names = new String[screens.length];
        for (int i = 0; i < screens.length; i++) {
            names[i] = screens[i].getName();
        }
        assertEquals(Arrays.asList(names), l.chain);
    }

    @Test
    public void firstRunAgreementLeadsToCarouselThenLogin() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            Launch l = Launch.fromLauncher().toText("同意");
            assertChain(l, MainLoadingActivity.class);

            l.click("同意").to(ViewPagerActivity.class);
            assertTrue(MySharedPreferences.getIsAgreeUserAgreementAndPrivacyPolicy());
            assertChain(l, MainLoadingActivity.class, ViewPagerActivity.class);
            assertEquals(XSLApplicationLike.appVersionInfo().versionCode,
                    MySharedPreferences.getLastVersion(XSLApplicationLike.getInstance()));

            l.click("Login").to(LoginActivity.class);
        }
    }

    @Test
    public void disagreeingClosesTheApp() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            Launch l = Launch.fromLauncher().toText("不同意").click("不同意").until(x -> x.screen.isFinishing());
            assertChain(l, MainLoadingActivity.class);
            assertFalse(MySharedPreferences.getIsAgreeUserAgreementAndPrivacyPolicy());
        }
    }

    @Test
    public void signedOutUserSignsInAtTheLoginGateAndReachesTheMainTab() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            returning();
            Launch l = Launch.fromLauncher().to(AccessControlActivity.class);
            assertChain(l, MainLoadingActivity.class, AccessControlActivity.class);
            l.click("Login").to(LoginActivity.class);
            ViewGroup form = (ViewGroup) ((ViewGroup) l.screen.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) form.getChildAt(0)).setText("13800003003");
            ((EditText) form.getChildAt(1)).setText("secret03");
            l.click("登录").until(x -> x.screen.isFinishing());
            assertTrue(UserSystemUtil.hasUserLogin());
            l.returnTo(AccessControlActivity.class).to(MainTabActivity.class);
        }
    }

    @Test
    public void updatedPrivacyPolicyIsAcceptedBeforeGoingOn() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            returning();
            MySharedPreferences.setShowPrivacy(true);
            Launch l = Launch.fromLauncher().to(PrivacyPolicyActivity.class);
            l.screen.findViewById(R.id.tv_privacy_agree).performClick();
            l.to(AccessControlActivity.class);
            assertFalse(MySharedPreferences.isShowPrivacy());
            assertChain(l, MainLoadingActivity.class, PrivacyPolicyActivity.class, AccessControlActivity.class);
        }
    }

    @Test
    public void signedInUserChoosesAStartPageOnceAndThenStartsAtTheMainTab() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            returning();
            app.signIn("13800003001", "secret01");
            Launch l = Launch.fromLauncher().to(ThroughTrainActivity.class);
            assertChain(l, MainLoadingActivity.class, MainTabActivity.class, ThroughTrainActivity.class);
            l.screen.findViewById(R.id.tv_go).performClick(); // the first offered page: the app's home page
            l.to(MainTabActivity.class);
            assertEquals("home", MySharedPreferences.getTrainProjectId());

            // the back end keeps the choice: the next start goes straight to the tabs
            MySharedPreferences.setTrainActive(false);
            Launch.fromLauncher().to(MainTabActivity.class);
            assertTrue(MySharedPreferences.getTrain());
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
    }

    @Test
    public void startPagesOfferedAreTheAdministratorsSections() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            returning();
            app.backend().seed("-", "throughTrain", "{\"active\":false,\"sections\":[{\"title\":\"我的项目\",\"items\":[{\"url\":"
                    + "\"welveza-medchart-inner://project\",\"extra\":{\"projectId\":\"p-t\",\"folderName\":\"Trial T\"}}]}]}");
            app.signIn("13710060" + "06", "secret06");
            Launch l = Launch.fromLauncher().to(ThroughTrainActivity.class);
            assertNotNull(Views.shown(l.screen, "Trial T")); // the offered pages show as rows
            l.screen.findViewById(R.id.tv_go).performClick(); // the first offered page: the administrators' project, not the home page
            l.to(MainTabActivity.class);
            assertEquals("p-t", MySharedPreferences.getTrainProjectId());
        }
    }

    @Test
    public void appLockAsksForThePinThenOpensTheMainTab() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            returning();
            app.signIn("13800003002", "secret02");
            AppUseStateShareService.ausss = null; // as in a fresh process: not the instance of an earlier test's app
            AppUseStateShareService.getInstance().setOpenMyPD(true);
            AppUseStateShareService.getInstance().setMyPDedit("2580");
            Launch l = Launch.fromLauncher().to(OpenPdActivity.class);
            l.click("2").click("5").click("8").click("0").to(MainTabActivity.class);
            assertChain(l, MainLoadingActivity.class, OpenPdActivity.class, MainTabActivity.class);
        }
    }

    @Test
    public void cachedBootBannerShowsTheBootAdWhileOffline() throws Exception {
        returning();
        File pic = new File(XSLApplicationLike.getInstance().getFilesDir(), "boot.png");
        Files.write(pic.toPath(), new byte[]{1});
        BannerInfo banner = new BannerInfo();
        banner.setBannerId(3);
        banner.setPicUrl(pic.getAbsolutePath());
        banner.setAction("url");
        banner.setActionParam("http://127.0.0.1/ad");
        banner.setTitle("ad");
        MySharedPreferences.setBootBanner(banner); // saved by the last start
        ConnectivityManager cm = (ConnectivityManager) XSLApplicationLike.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // offline, so the cached banner is kept

        Launch l = Launch.fromLauncher().to(BootAdActivity.class);
        assertEquals(pic.getAbsolutePath(), l.screen.getIntent().getStringExtra("BANNER_PATH"));
        l.to(AccessControlActivity.class); // the countdown ends at the login gate
        assertChain(l, MainLoadingActivity.class, BootAdActivity.class, AccessControlActivity.class);
    }
}
