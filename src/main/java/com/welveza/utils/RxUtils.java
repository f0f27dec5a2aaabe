package com.welveza.utils;

/**
 * The schedulers for the Retrofit / RxJava 1 observables under this library's name: it is
 * com.welveza.followup.utils.RxUtils (applySchedulers, applyComputationSchedulers,
 * runOnWorkThread).
 */
public class RxUtils extends com.welveza.followup.utils.RxUtils {
}
