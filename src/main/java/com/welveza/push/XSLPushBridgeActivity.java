package com.welveza.push;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welveza.push.model.PushMessage;

/**
 * Opened by a tapped notification: takes the PushMessage from the intent (EXTRA_PUSH_MESSAGE) and
 * hands it to doNavigation.
 */
public abstract class XSLPushBridgeActivity extends AppCompatActivity {
    public static final String EXTRA_PUSH_MESSAGE = "push_message";

    public abstract void doNavigation(PushMessage pushMessage);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        Object message = intent == null ? null : intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);
        if (message instanceof PushMessage) {
            XSLPushManager.getInstance().notificationClicked(this, (PushMessage) message);
            doNavigation((PushMessage) message);
        } else {
            finish();
        }
    }
}
