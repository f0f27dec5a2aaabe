/*
 * An RxJava operator that turns a stream of `HttpResult<T>` envelopes into a stream of their `T`
 * payloads. Each envelope is checked in `onNext`: a null envelope or a failed result is turned
 * into an exception, otherwise the data is passed on. Completion and errors from upstream are
 * forwarded unchanged.
 */
package com.welveza.business.network;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {

    @Override
    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {
        // Passing the downstream subscriber to the constructor shares its subscription, so an
        // unsubscribe downstream also stops the wrapper.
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
            public void onNext(HttpResult<T> httpResult) {
                try {
                    if (httpResult == null) {
                        throw new NetworkErrorException("Server return null.");
                    }
                    // A result fails only when both tests fail. A result with `isSucceed()` false
                    // but status 200 passes, and so does one with status 500 but `isSucceed()`
                    // true.
                    if (!httpResult.isSucceed() && 200 != httpResult.getResultStatus()) {
                        // A non-blank server reason becomes the exception message; otherwise a
                        // fixed message is used.
                        if (StringUtil.isNotBlank(httpResult.getReason())){
                            throw new XslRequestFailedWithReasonException(httpResult.getReason());
                        }
                        throw new XslRequestFailedException("加载失败");
                    }

                    // Null data is not rejected here and is passed downstream as `onNext(null)`.
                    T result = httpResult.getData();
                    subscriber.onNext(result);
                } catch (Throwable t) {
                    t.printStackTrace();
                    // `throwOrReport` rethrows fatal errors and passes any other error to this
                    // subscriber's `onError`, which forwards it downstream.
                    Exceptions.throwOrReport(t, this);
                }
            }
        };
    }

    public static class XslRequestFailedException extends Exception {
        public XslRequestFailedException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Keeping a separate type lets callers tell apart failures that carry a server reason from
     * failures that only have the fixed message.
     */
    public static class XslRequestFailedWithReasonException extends Exception{
        public XslRequestFailedWithReasonException(String reason) {
            super(reason);
        }
    }

}
