/*
 * Produces a value of type T on each call, taking no input.
 */
package com.obleren.base.google.common.base;

public interface Supplier<T> {
    T get();
}
