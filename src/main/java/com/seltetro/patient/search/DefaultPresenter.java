/*
 * Collects RxJava subscriptions in one CompositeSubscription so stop() cancels them all together.
 * After stop, RxJava unsubscribes any subscription added to the composite at once.
 */
package com.seltetro.patient.search;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Description:一个共同的祖先, 统一管理订阅
 *
 */
public class DefaultPresenter {
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public void stop() {
        if (!compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    protected void addSubscription(Subscription s) {
        compositeSubscription.add(s);
    }
}
