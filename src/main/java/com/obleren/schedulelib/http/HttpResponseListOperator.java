/*
 * An RxJava operator that unwraps each HttpResult into its data. Successful results pass getData()
 * downstream. A null result or a failure status becomes an exception that is delivered to the
 * subscriber's onError. Completion and upstream errors pass through unchanged.
 */
package com.obleren.schedulelib.http;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * 将HttpResult解包为数据，请求失败时抛出异常
 */
public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {

    /**
     * Message of the exception raised for status 404, so subscribers can compare against it to
     * single out that case.
     */
    public static String EXCEPTION_REASON_DELETE = "delete";

    @Override
    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {

        // Passing the downstream subscriber to the constructor shares its subscription, so
        // unsubscribing downstream also stops this wrapper.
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
            public void onNext(HttpResult<T> tHttpResult) {
                try {
                    // A null body is reported as a NetworkErrorException rather than being passed
                    // on as data.
                    if (null == tHttpResult) {
                        throw new NetworkErrorException("Server return null.");
                    }
                    if (tHttpResult.isSucceed()) {
                        // 将数据输出给订阅者
                        subscriber.onNext(tHttpResult.getData());
                    } else {
                        // The 404 check comes before the reason check, so a 404 carrying a server
                        // reason still reports EXCEPTION_REASON_DELETE.
                        if (tHttpResult.resultStatus == 404) {
                            throw new XslRequestFailedWithReasonException(EXCEPTION_REASON_DELETE);
                        } else {
                            if (StringUtil.isNotBlank(tHttpResult.getReason())) {
                                throw new XslRequestFailedWithReasonException(tHttpResult.getReason());

                            } else {
                                // With a non-404 failure and a blank reason, a fixed message is
                                // used instead.
                                throw new XslRequestFailedException("网络不可用,请检查网络设置。");
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // throwOrReport rethrows fatal errors; any other error goes to this wrapper's
                    // onError, which forwards it downstream.
                    Exceptions.throwOrReport(e, this);
                }
            }
        };
    }

    /**
     * Carries only the fixed fallback message.
     */
    public static class XslRequestFailedException extends Exception {
        public XslRequestFailedException(String msg) {
            super(msg);
        }
    }

    /**
     * Carries either the server's reason text or EXCEPTION_REASON_DELETE.
     */
    public static class XslRequestFailedWithReasonException extends Exception {
        public XslRequestFailedWithReasonException(String msg) {
            super(msg);
        }
    }

}
