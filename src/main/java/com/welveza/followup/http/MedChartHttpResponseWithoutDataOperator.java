/*
 * Rx operator for calls whose payload is ignored: it emits true when result is true and otherwise
 * fails with the same exceptions as MedChartHttpResponseOperator. It accepts the raw
 * MedChartHttpJsonResult type, so an envelope with any payload type can pass through.
 */
package com.welveza.followup.http;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;

public class MedChartHttpResponseWithoutDataOperator implements Observable.Operator<Boolean,
            MedChartHttpJsonResult> {

    @Override
    public Subscriber<? super MedChartHttpJsonResult> call(final Subscriber<? super Boolean> subscriber) {

        return new Subscriber<MedChartHttpJsonResult>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(MedChartHttpJsonResult response) {
                try {
                    if (response == null) {
                        throw new NetworkErrorException("Server return null.");
                    }
                    if (response.isResult()) {
                        // Only true is ever emitted; a failed response never yields false but goes
                        // to onError.
                        subscriber.onNext(true);
                    } else if (StringUtil.isNotBlank(response.getReason())) {
                        throw new IllegalArgumentException(response.getReason());
                    } else {
                        throw new NetworkErrorException("Server return failed, but no reason.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        };
    }
}
