package com.drarorel.usercenter.utils.operators;

import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

/**
 * Unwraps the user centre's envelope into its data. A failure code becomes
 * XslUserRequestFailedWithReasonException carrying the code and the server's message.
 */
public class UserCenterHttpRequestOperator<T> implements Observable.Operator<T, NewBaseJsonResult<T>> {

    /**
     * The server asks for a human check (web captcha) before it sends an SMS.
     */
    public static final int EXCEPTION_CODE_402 = 402;

    @Override
    public Subscriber<? super NewBaseJsonResult<T>> call(final Subscriber<? super T> subscriber) {
        return new Subscriber<NewBaseJsonResult<T>>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }

            @Override
            public void onNext(NewBaseJsonResult<T> result) {
                try {
                    if (result == null) {
                        throw new XslUserRequestFailedWithReasonException(0, "Server return null.");
                    }
                    if (!result.isSuccess()) {
                        throw new XslUserRequestFailedWithReasonException(result.getCode(),
                                StringUtil.isNotBlank(result.getMessage()) ? result.getMessage() : "请求失败");
                    }
                    subscriber.onNext(result.getData());
                } catch (Throwable t) {
                    Exceptions.throwOrReport(t, this);
                }
            }
        };
    }

    public static class XslUserRequestFailedWithReasonException extends Exception {
        private final int xslCode;

        public XslUserRequestFailedWithReasonException(int xslCode, String reason) {
            super(reason);
            this.xslCode = xslCode;
        }

        public int getXslCode() {
            return xslCode;
        }
    }
}
