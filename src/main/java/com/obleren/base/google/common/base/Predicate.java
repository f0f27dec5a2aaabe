/*
 * A single-method test that returns true or false for one input of type T.
 */
package com.obleren.base.google.common.base;

public interface Predicate<T> {

    @Override
    boolean equals(Object object);

    boolean apply(T input);
}
