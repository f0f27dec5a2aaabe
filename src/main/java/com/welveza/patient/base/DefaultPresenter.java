/*
 * Collects subscriptions through addSubscription and cancels them all in stop. After stop, any
 * newly added subscription is unsubscribed at once.
 */
package com.welveza.patient.base;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class DefaultPresenter {

    private CompositeSubscription compositeSubscription;


    public DefaultPresenter() {
        compositeSubscription = new CompositeSubscription();
    }

    public void stop() {
        if (!compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    protected void addSubscription(Subscription subscription) {
        compositeSubscription.add(subscription);
    }
}
