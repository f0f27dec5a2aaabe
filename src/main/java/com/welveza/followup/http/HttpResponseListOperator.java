/*
 * Rx operator that unwraps an HttpResult envelope into its data payload and hides the loading
 * dialog as each response arrives. A null envelope, or one that both reports failure and has a
 * resultStatus other than 200, becomes an exception delivered to the downstream onError. Any other
 * envelope forwards getData(). The two nested exception types let error handlers tell a
 * server-supplied reason from the generic localized load-error text.
 */
package com.welveza.followup.http;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;
import com.welveza.followup.R;
import com.welveza.followup.application.XSLApplicationLike;
import com.obleren.xDesign.customview.ProgressDialogWrapper;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {

    @Override
    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {
        // Passing subscriber to the constructor shares its subscription list and backpressure
        // requests, so unsubscribing downstream also unsubscribes this wrapper.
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
            public void onNext(HttpResult<T> response) {
                try {
                    ProgressDialogWrapper.dismissLoading();
                    if (response == null) {
                        throw new NetworkErrorException("Server return null.");
                    } else if (!response.isSucceed() && 200 != response.resultStatus) {
                        if (StringUtil.isNotBlank(response.getReason())) {
                            throw new XslRequestFailedWithReasonException(response.getReason());
                        } else {
                            android.app.Application instance = XSLApplicationLike.getInstance();
                            throw new XslRequestFailedException(instance.getString(R.string.load_error));
                        }
                    } else {
                        subscriber.onNext(response.getData());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Fatal errors are rethrown; others go to this.onError, which forwards them
                    // downstream.
                    Exceptions.throwOrReport(e, this);
                }
            }

        };
    }

    /**
     * Raised when the server gives no reason; its message is the localized load_error string.
     */
    public static class XslRequestFailedException extends Exception {
        public XslRequestFailedException(String message) {
            super(message);
        }
    }

    /**
     * Carries the server's reason text unchanged, which MedChartDefaultErrorHandler shows as is.
     */
    public static class XslRequestFailedWithReasonException extends Exception {
        public XslRequestFailedWithReasonException(String message) {
            super(message);
        }
    }
}
