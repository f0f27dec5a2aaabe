/*
 * Rx operator that unwraps a MedChartHttpJsonResult into its obj payload. result true forwards
 * obj, which may be null. result false raises IllegalArgumentException carrying a non-blank
 * reason, or NetworkErrorException when the reason is blank. A null envelope also raises
 * NetworkErrorException.
 */
package com.welveza.followup.http;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class MedChartHttpResponseOperator<T> implements Observable.Operator<T, MedChartHttpJsonResult<T>> {

    @Override
    public Subscriber<? super MedChartHttpJsonResult<T>> call(final Subscriber<? super T> subscriber) {
        // Built with the no-argument constructor, so unlike HttpResponseListOperator this wrapper
        // does not share the downstream subscription list. Nor does it hide the loading dialog.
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
            public void onNext(MedChartHttpJsonResult<T> response) {
                try {
                    if (response == null) {
                        throw new NetworkErrorException("Server return null.");
                    }
                    if (response.isResult()) {
                        subscriber.onNext(response.getObj());

                    } else if (StringUtil.isNotBlank(response.getReason())) {
                        throw new IllegalArgumentException(response.getReason());
                    } else {
                        throw new NetworkErrorException("Server return failed, but no reason.");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Fatal errors are rethrown; others reach this.onError and from there the
                    // downstream subscriber.
                    Exceptions.throwOrReport(e, this);
                }
            }

        };
    }
}
