/*
 * Rx operator that unwraps a server JSON envelope into its payload. Each envelope arriving at
 * onNext either forwards getObj() downstream when isResult() is true or is turned into an
 * exception. Completion and upstream errors pass straight through to the wrapped subscriber.
 */
package com.drarorel.dossier.http;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class MedChartHttpResponseOperator<T> implements Observable.Operator<T, MedChartHttpJsonResult<T>> {
    @Override
    public Subscriber<?super MedChartHttpJsonResult<T>> call(final Subscriber<?super T> subscriber) {
        return new Subscriber<MedChartHttpJsonResult<T>>() {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(MedChartHttpJsonResult<T> medChartJsonResult) {
                try {
                    // A null envelope is reported as a network failure rather than passed on as an
                    // empty value.
                    if (null == medChartJsonResult)
                        throw new NetworkErrorException("Server return null.");

                    if (medChartJsonResult.isResult()) {
                        subscriber.onNext(medChartJsonResult.getObj());
                        return;
                    }

                    // A non-blank server reason becomes an IllegalArgumentException carrying that
                    // text. A blank or missing reason falls through to the generic failure below.
                    if (StringUtil.isNotBlank(medChartJsonResult.getReason()))
                        throw new IllegalArgumentException(medChartJsonResult.getReason());

                    throw new NetworkErrorException("Server return failed, but no reason.");
                } catch (Throwable e) {
                    e.printStackTrace();
                    // throwOrReport rethrows fatal errors and otherwise hands e to this
                    // subscriber's onError, which forwards it downstream.
                    Exceptions.throwOrReport(e, this);
                }
            }
        };
    }
}
