package com.drarorel.dossier.medicalrecord.activity.main;

import com.drarorel.dossier.testsupport.Launch;
import com.drarorel.dossier.testsupport.LocalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng")
public class AppStart {
    @Test
    public void start() throws Exception {
        try (LocalApp app = LocalApp.start()) {
            Launch l = Launch.fromLauncher();
            System.out.println("CHAIN " + l.chain);
            System.out.println("SCREEN " + l.describe());
            l.click("同意");
            System.out.println("CHAIN " + l.chain);
            System.out.println("SCREEN " + l.describe());
        }
    }
}
