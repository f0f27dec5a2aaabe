/*
 * Acts as a short-lived entry point for links. It hands the link to ExtraWorkInitHelper before the
 * init check and sends logged-out users to the access screen. For logged-in users it marks a
 * notification read when the link came from xmc, then closes itself after one second.
 */
package com.seltetro.cooperation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.usercenter.UserSystem;
import com.yzy.notification.service.NotificationServiceUtils;

public class XSLMedclipsSchemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        ExtraWorkInitHelper helper = new ExtraWorkInitHelper(this);
        // The uri is set before checkInit so the helper already has it when the check runs.
        helper.setNextUri(uri);
        helper.checkInit();

        if (UserSystem.hasUserLogin(this)) {
            if (uri != null && "xmc".equalsIgnoreCase(uri.getQueryParameter("from"))) {
                // A missing or non-numeric messageTagId or messageId makes Long.parseLong throw,
                // which is caught so the activity still proceeds; the read call's outcome and
                // errors are ignored.
                try {
                    NotificationServiceUtils.readNotification(this,
                            Long.parseLong(uri.getQueryParameter("messageTagId")),
                            Long.parseLong(uri.getQueryParameter("messageId")))
                            .subscribe(s -> {
                            }, throwable -> {
                            });
                } catch (Exception e) {

                }
            }
        } else {
            Intent intent = new Intent(this, AccessControlActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // The one-second finish is scheduled only on the logged-in path, since the logged-out path
        // has already finished and returned.
        new Handler().postDelayed(this::finish, 1000);
    }
}
