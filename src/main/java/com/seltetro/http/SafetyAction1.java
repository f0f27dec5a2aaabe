/*
 * Runs onRealCall and prints and swallows anything it throws, so a failing subscriber action never
 * reaches RxJava's error path.
 */
package com.seltetro.http;

import rx.functions.Action1;

/**
 * 安全的 Action1
 */

public abstract class SafetyAction1<T> implements Action1<T> {
    
    @Override
    public void call(T t) {
        try {
            onRealCall(t);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    
    public abstract void onRealCall(T t);
}
