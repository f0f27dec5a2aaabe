package com.drarorel.dossier.medicalrecord.activity.main;

import com.drarorel.dossier.testsupport.Launch;
import com.drarorel.dossier.testsupport.LocalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (not part of the test run): starts the local back end, runs the app from its
 * launcher, follows the app's own chain of screens to the first one that waits for the user and
 * prints the chain and that screen (activity, dialog, visible texts).
 * <pre>
 * mvn -B test -Dtest=AppStart                                  # a first start
 * mvn -B test -Dtest=AppStart -Dapp.agree=true                 # ... agreeing to the first-run agreement
 * mvn -B test -Dtest=AppStart -Dapp.signin=MOBILE:PASSWORD     # signed in first through the app's own sign-in
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class AppStart {

    @Test
    public void start() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            String signIn = System.getProperty("app.signin", "");
            if (!signIn.isEmpty()) {
                String[] mobileAndPassword = signIn.split(":", 2);
                System.out.println("SIGNED IN  user " + app.signIn(mobileAndPassword[0], mobileAndPassword[1]));
            }
            Launch l = Launch.fromLauncher().follow();
            if (Boolean.getBoolean("app.agree") || !signIn.isEmpty()) {
                System.out.println("WAITED AT  " + l.describe());
                l.click("同意").follow();
            }
            System.out.println("CHAIN      " + String.join(" -> ", l.chain));
            System.out.println("SCREEN     " + l.describe());
        }
    }
}
