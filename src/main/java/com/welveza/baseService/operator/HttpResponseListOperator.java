/*
 * Unwraps each HttpResult emitted by an RxJava 1 Observable into its data and passes successes
 * downstream through onNext. Every other outcome becomes an exception delivered to onError. When
 * applied with Observable.lift, it forwards completion and upstream errors untouched. A failure
 * carries the server's reason, a fixed message for two known status codes, or a generic message.
 */
package com.welveza.baseService.operator;

import android.accounts.NetworkErrorException;

import com.drarorel.usercenter.utils.StringUtil;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.Exceptions;

public class HttpResponseListOperator<T> implements Observable.Operator<T, HttpResult<T>> {

  public static int EXCEPTION_CODE_410 = 410;
  public static int EXCEPTION_CODE_490 = 490;

  @Override
  public Subscriber<? super HttpResult<T>> call(final Subscriber<? super T> subscriber) {

    // Passing subscriber to the constructor makes this wrapper share its subscription list, so
    // unsubscribing downstream also stops this one.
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

          // Either check is enough on its own: a result with status 200 is passed on even when
          // isSucceed is false, and its data may be null.
          if (httpResult.isSucceed() || 200 == httpResult.resultStatus) {
            subscriber.onNext(httpResult.getData());
          } else {
            // A non-blank server reason takes priority over the code checks, so status 410 with a
            // reason yields that reason rather than the fixed 410 message.
            if (StringUtil.isNotBlank(httpResult.getReason())) {
              throw new XslRequestFailedWithReasonException(httpResult.resultStatus,
                  httpResult.getReason());
            } else if (httpResult.resultStatus == EXCEPTION_CODE_410) {
              throw new XslRequestFailedWithReasonException(httpResult.resultStatus, "该患者不存在");
            } else if (httpResult.resultStatus == EXCEPTION_CODE_490) {
              throw new XslRequestFailedWithReasonException(httpResult.resultStatus,
                  "基本信息有更新, 请完善信息");
            } else {
              // This exception carries no status code, so handlers cannot tell which status caused
              // it.
              throw new XslRequestFailedException("加载出错，请重试");
            }
          }
        } catch (Throwable e) {
          e.printStackTrace();
          // throwOrReport rethrows fatal errors and otherwise calls this wrapper's onError, which
          // forwards the failure downstream; a null result takes the same path.
          Exceptions.throwOrReport(e, this);
        }
      }
    };
  }

  public static class XslRequestFailedException extends Exception {

    public XslRequestFailedException(String msg) {
      super(msg);
    }
  }

  public static class XslRequestFailedWithReasonException extends Exception {

    private int xslCode;

    public XslRequestFailedWithReasonException(int xslCode, String msg) {
      super(msg);
      this.xslCode = xslCode;
    }

    public int getXslCode() {
      return xslCode;
    }
  }
}
