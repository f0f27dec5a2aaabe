/*
 * Shared RxJava error action that only prints the throwable's stack trace. The holder class
 * creates its single instance lazily, on the first call to getEmptyErrorHandler.
 */
package com.welveza.followup.utils;

import rx.functions.Action1;

public class EmptyErrorHandler implements Action1<Throwable> {

    private EmptyErrorHandler() {
    }

    static public EmptyErrorHandler getEmptyErrorHandler() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        throwable.printStackTrace();
    }

    private static class InstanceHolder {
        public static final EmptyErrorHandler INSTANCE = new EmptyErrorHandler();
    }
}
