package com.drarorel.dossier.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.usercenter.UserCenterFragment;
import com.drarorel.dossier.medicalrecord.usercenter.UserInfoActivity;
import com.drarorel.dossier.medicalrecord.usercenter.more.MoreActivity;
import com.drarorel.dossier.testsupport.LocalApp;
import com.drarorel.dossier.testsupport.Views;
import com.obleren.views.NewCloudAcadeFragment;
import com.obleren.xDesign.appBar.XSLAppBar;
import com.obleren.zxinglibrary.android.CaptureActivity;
import com.seltetro.views.webview.MedclipsWebViewActivity;
import com.seltetro.patient.patientlist.PatientListFragment;
import com.seltetro.views.webview.MedclipsWebViewFragment;
import com.yzy.notification.NotificationFolderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The main tab shell: a signed-in user with a start page set sees the patient list, and each tab shows its page. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class MainTabActivityTest {

    private static Class<?> shown(MainTabActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getClass();
            }
        }
        return null;
    }

    /** A signed-in user with the home start page, the main tab opened as the start-page chooser opens it. */
    private static MainTabActivity mainTab(LocalApp app) {
        app.signIn("13800003060", "secret60");
        MySharedPreferences.setTrainActive(true);
        MySharedPreferences.setTrainProjectId("home");
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class,
                new Intent().putExtra("isJump", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    @Test
    public void fiveTabsShowTheirPages() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            MainTabActivity a = mainTab(app);
            assertEquals(PatientListFragment.class, shown(a));

            int[] tabs = {R.id.tab_discussion_circle, R.id.tab_ai_tool, R.id.tab_notification, R.id.tab_usercenter, R.id.tab_medical_record};
            Class<?>[] pages = {NewCloudAcadeFragment.class, MedclipsWebViewFragment.class,
                    NotificationFolderFragment.class, UserCenterFragment.class, PatientListFragment.class};
            for (int i = 0; i < tabs.length; i++) {
                a.findViewById(tabs[i]).performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                assertEquals(pages[i], shown(a));
            }
        }
    }

    @Test
    public void meTabLeadsThroughMoreToFavourites() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            MainTabActivity a = mainTab(app);
            a.findViewById(R.id.tab_usercenter).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Views.tap(a, "更多");
            Intent more = shadowOf(a).getNextStartedActivity();
            assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());

            MoreActivity m = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
            Views.tap(m, "我的收藏");
            Intent info = shadowOf(m).getNextStartedActivity();
            UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, info).setup().get();
            assertEquals(1, ((ViewPager) u.findViewById(R.id.userInfo_viewpager)).getCurrentItem());
        }
    }

    @Test
    public void scanOpensTheScannerAndAScannedLinkOpensInTheBrowser() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            shadowOf(XSLApplicationLike.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            MainTabActivity a = mainTab(app);
            ((XSLAppBar) a.findViewById(R.id.appbar_layout)).getBottomImage2().performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent scan = shadowOf(a).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

            shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "http://127.0.0.1/qr"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MedclipsWebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
