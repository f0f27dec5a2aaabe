package com.welveza.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import rx.Observable;
import rx.subscriptions.Subscriptions;

/**
 * Local broadcasts as an Observable: a receiver for the given actions is registered with the
 * LocalBroadcastManager on subscribe and unregistered on unsubscribe. Each broadcast intent is
 * emitted on the main thread.
 */
public class RxLocalBroadReceiver {

    public static Observable<Intent> fromBroadcast(Context context, String... actions) {
        return Observable.create(subscriber -> {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(intent);
                    }
                }
            };
            manager.registerReceiver(receiver, filter);
            subscriber.add(Subscriptions.create(() -> manager.unregisterReceiver(receiver)));
        });
    }
}
