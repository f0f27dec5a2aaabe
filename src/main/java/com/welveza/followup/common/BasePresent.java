/*
 * Base presenter that collects Rx subscriptions so stop can cancel them together; start does
 * nothing unless overridden. Once stopped, the composite stays unsubscribed and cancels any
 * subscription added later.
 */
package com.welveza.followup.common;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BasePresent {
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public void start() {
    }

    public void addSubscription(Subscription s) {
        compositeSubscription.add(s);
    }

    public void removeAllSubscriptions() {
        compositeSubscription.unsubscribe();
    }

    public void stop() {
        removeAllSubscriptions();
    }
}
