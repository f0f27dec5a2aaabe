/*
 * Declares the start and stop pair that presenters implement.
 */
package com.welveza.crowd.base;

public interface BasePresenter {

    void start();

    void stop();
}
