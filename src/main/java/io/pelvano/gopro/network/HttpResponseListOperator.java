/*
 * Unwraps BaseResultBean replies. An item whose result flag is set passes on only its data, while
 * a false flag or a null reply becomes an error for the downstream subscriber instead of an item.
 * VideoTool lifts this operator onto every endpoint that returns the wrapper.
 */
package io.pelvano.gopro.network;

import android.accounts.NetworkErrorException;
import android.text.TextUtils;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class HttpResponseListOperator<T> implements Observable.Operator<T, BaseResultBean<T>> {

    public static String EXCEPTION_REASON_DELETE = "delete";

    @Override
    public Subscriber<? super BaseResultBean<T>> call(final Subscriber<? super T> subscriber) {
        // Passing the downstream subscriber to the constructor shares its subscription chain, so
        // unsubscribing downstream also cancels the upstream request.
        Subscriber<BaseResultBean<T>> newSubscriber = new Subscriber<BaseResultBean<T>>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(BaseResultBean<T> response) {
                try {
                    if (response != null) {
                        if (response.isResult()) {
                            subscriber.onNext(response.getData());
                        } else {
                            // The server's error text becomes the exception message, which
                            // VideoRequestUtils passes to checkFail. An empty error falls back to
                            // a fixed message.
                            throw new XslRequestFailedException(TextUtils.isEmpty(response.getError()) ? "网络请求出错，请稍后再试" : response.getError());
                        }
                    } else {
                        throw new NetworkErrorException("Server return null.");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    // throwOrReport rethrows fatal errors and otherwise calls this subscriber's
                    // onError, which forwards the failure downstream.
                    Exceptions.throwOrReport(t, this);
                }
            }
        };
        return newSubscriber;
    }

    public static class XslRequestFailedException extends Exception{
        public XslRequestFailedException(String detailMessage) {
            super(detailMessage);
        }
    }
    public static class XslRequestFailedWithReasonException extends Exception{
        public XslRequestFailedWithReasonException(String detailMessage) {
            super(detailMessage);
        }
    }
}
