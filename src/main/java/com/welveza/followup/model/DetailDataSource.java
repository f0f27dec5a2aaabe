/*
 * Wraps MedicalRecordDao's updateVersionByStatus in an RxJava Observable: each subscription runs
 * the update on the subscribing thread unless a scheduler is applied, then emits a single null.
 */
package com.welveza.followup.model;

import com.welveza.followup.dao.MedicalRecordDao;

import rx.Observable;
import rx.Subscriber;

public class DetailDataSource {

    public Observable<Object> updateVersionByStatus(String action) {
        return Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                MedicalRecordDao.getInstance().updateVersionByStatus(action);
                subscriber.onNext(null);
            }
        });
    }
}
