/*
 * A single-method transform from an input of type F to a result of type T.
 */
package com.obleren.base.google.common.base;

public interface Function<F, T> {

    @Override
    boolean equals(Object object);

    T apply(F input);
}
