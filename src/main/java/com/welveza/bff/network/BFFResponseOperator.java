package com.welveza.bff.network;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * Unwraps a BFF HttpResult into its data. A result that neither succeeded nor has status 200
 * becomes an error carrying the server's reason.
 */
public class BFFResponseOperator<T> implements Observable.Operator<T, HttpResult<T>> {

    @Override
    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {
        return new Subscriber<HttpResult<T>>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(HttpResult<T> result) {
                try {
                    if (result == null) {
                        throw new IllegalStateException("Server return null.");
                    }
                    if (!result.isSucceed() && result.getResultStatus() != 200) {
                        String reason = result.getReason();
                        throw new IllegalStateException(reason == null || reason.trim().isEmpty() ? "加载失败" : reason);
                    }
                    subscriber.onNext(result.getData());
                } catch (Throwable t) {
                    Exceptions.throwOrReport(t, this);
                }
            }
        };
    }
}
