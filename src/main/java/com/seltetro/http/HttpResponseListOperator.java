/*
 * An RxJava 1 operator, applied with lift. It unwraps each HttpResult envelope into its data,
 * turns failed or null results into errors for the downstream subscriber, and dismisses the
 * loading dialog on every result.
 */
package com.seltetro.http;

import android.accounts.NetworkErrorException;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * Http请求结果返回统一处理
 *
 */

public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {
    
    @Override
    public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {
        // Passing subscriber to the constructor shares its subscription list, so unsubscribing
        // downstream also unsubscribes from the HTTP source.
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
                    // This runs before any check, so the dialog closes on a success and on a
                    // failed result alike; errors from upstream go through onError and never reach
                    // this line.
                    ProgressDialogWrapper.dismissLoading();
                    if (httpResult == null) {
                        throw new NetworkErrorException("Server return null.");
                    }
                    // Either flag counts as success: a result with isSucceed false but
                    // resultStatus 200 still delivers getData, which may itself be null.
                    if (httpResult.isSucceed() || 200 == httpResult.resultStatus) {
                        subscriber.onNext(httpResult.getData());
                    } else {
                        if (StringUtil.isNotBlank(httpResult.getReason())) {
                            throw new XslRequestFailedWithReasonException(httpResult.getReason());
                        } else {
                            throw new XslRequestFailedException(XSLApplicationLike.getInstance()
                                    .getString(R.string.load_error));
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // Non-fatal throwables go to this subscriber's onError and from there to the
                    // downstream one; fatal JVM errors are rethrown.
                    Exceptions.throwOrReport(throwable, this);
                }
                
            }
            
            
        };
    }
    
    /**
     * 带reason的异常
     */
    public static class XslRequestFailedWithReasonException extends Exception {
        public XslRequestFailedWithReasonException(String message) {
            super(message);
        }
    }
    
    /**
     * 不带reason的请求失败
     */
    public static class XslRequestFailedException extends Exception {
        public XslRequestFailedException(String message) {
            super(message);
        }
    }
    
}
