package com.drarorel.usercenter.utils.operators;

import com.drarorel.usercenter.models.NewBaseJsonResult;

import rx.Observable;
import rx.Subscriber;

/**
 * For calls whose answer carries no data: emits true on success and fails like
 * UserCenterHttpRequestOperator otherwise.
 */
public class UserCenterHttpResponseWithoutDataOperator implements Observable.Operator<Boolean, NewBaseJsonResult<Object>> {

    @Override
    public Subscriber<? super NewBaseJsonResult<Object>> call(final Subscriber<? super Boolean> subscriber) {
        return new UserCenterHttpRequestOperator<Object>().call(new Subscriber<Object>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(Object o) {
                subscriber.onNext(Boolean.TRUE);
            }
        });
    }
}
