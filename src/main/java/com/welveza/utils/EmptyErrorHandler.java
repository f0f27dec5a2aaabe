/*
 * Shared RxJava error action that only prints the throwable's stack trace. The holder class
 * creates the single instance the first time getEmptyErrorHandler is called.
 */
package com.welveza.utils;

import rx.functions.Action1;

public class EmptyErrorHandler implements Action1<Throwable> {

    private EmptyErrorHandler() {

    }

    public static EmptyErrorHandler getEmptyErrorHandler() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void call(Throwable e) {
        e.printStackTrace();
    }

    private static class InstanceHolder {

        public static final EmptyErrorHandler INSTANCE = new EmptyErrorHandler();
    }
}
