/*
 * Opens the target screen for a tapped push message and then closes itself.
 */
package com.welveza.push;

import android.content.Intent;
import android.os.Handler;

import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.welveza.push.model.PushMessage;

public class PushMessagesBridgeActivity extends XSLPushBridgeActivity {

    @Override
    public void doNavigation(final PushMessage pushMessage) {
        // When checkInit returns false, navigation waits 500 ms; the activity finishes 1000 ms
        // after this call either way.
        if (new ExtraWorkInitHelper(this).setNotGoNext(true).checkInit()) {
            PushNavigation.doNavigation(PushMessagesBridgeActivity.this, pushMessage);
        } else {
            new Handler().postDelayed(() -> PushNavigation.doNavigation(PushMessagesBridgeActivity.this, pushMessage), 500);
        }
        new Handler().postDelayed(PushMessagesBridgeActivity.this::finish, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the newest one.
        setIntent(intent);
    }
}
