package com.welveza.utils;

import android.util.Log;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Schedulers for the Retrofit / RxJava 1 observables of the app.
 */
public class RxUtils {

    private static final String TAG = "RxUtils";

    /**
     * Work on the io scheduler, results on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Work on the computation scheduler, results on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applyComputationSchedulers() {
        return observable -> observable.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs the work once on the io scheduler; its result is not used, an error is only logged.
     */
    public static <T> void runOnWorkThread(Func0<T> work) {
        Observable.fromCallable(work::call)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, throwable -> Log.e(TAG, "runOnWorkThread", throwable));
    }
}
