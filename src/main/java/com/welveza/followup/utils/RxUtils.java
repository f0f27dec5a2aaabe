package com.welveza.followup.utils;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Scheduler transformers: work on io or computation threads, results on the main thread.
 */
public class RxUtils {

    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable.Transformer<T, T> applyComputationSchedulers() {
        return observable -> observable.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Runs the task once on an io thread; its result is dropped, its error only printed. */
    public static <T> void runOnWorkThread(Callable<T> task) {
        Observable.fromCallable(task)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, Throwable::printStackTrace);
    }
}
