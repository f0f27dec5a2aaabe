/*
 * Only prints the stack trace; the parent class still dismisses the loading dialog and shows the
 * toast.
 */
package com.seltetro.http;

/**
 * 出错时打印Log，其余交给父类统一提示
 */

public class DefaultSafetyThrowableHandler extends SafetyThrowableHandler {
    @Override
    public void onRealError(Throwable throwable) {
        throwable.printStackTrace();
    }
}
