/*
 * Rx operator for server replies that carry no payload. A successful envelope becomes true
 * downstream, and a null or failed one becomes an error. Failures are caught as Exception and
 * passed directly to the downstream onError rather than through throwOrReport, so a thrown Error
 * is not caught here.
 */
package com.drarorel.dossier.http;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;

/**
 * Uses the raw envelope type and never reads getObj(), so any payload the server sends is ignored.
 */
public class MedChartHttpResponseWithoutDataOperator implements Observable.Operator<Boolean, MedChartHttpJsonResult> {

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
            public void onNext(MedChartHttpJsonResult medChartJsonResult) {
                try {
                    if (null == medChartJsonResult)
                        throw new NetworkErrorException("Server return null.");

                    if (medChartJsonResult.isResult()) {
                        // Only true is ever emitted. Failure reaches the subscriber through
                        // onError, never as false.
                        subscriber.onNext(true);
                        return;
                    }

                    if (StringUtil.isNotBlank(medChartJsonResult.getReason()))
                        throw new IllegalArgumentException(medChartJsonResult.getReason());

                    throw new NetworkErrorException("Server return failed, but no reason.");
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        };
    }
}
