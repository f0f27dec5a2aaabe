package com.drarorel.dossier.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Reports screen on/off and unlock (user present) to a listener, from the system broadcasts.
 * begin registers the receiver and reports the current screen state once; unregisterListener
 * ends it.
 */
public class ScreenListener {
    private final Context context;
    private final ScreenBroadcastReceiver receiver = new ScreenBroadcastReceiver();
    private ScreenStateListener listener;
    private boolean registered;

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void begin(ScreenStateListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);
        registered = true;
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (manager == null || manager.isInteractive()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    public void unregisterListener() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (listener == null || action == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
