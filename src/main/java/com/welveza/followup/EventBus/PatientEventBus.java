/*
 * Eagerly created singleton RxJava bus for patient events; the notify methods publish a
 * PatientUpdatedEvent or a RefreshEvent, and eventsOfType filters the stream by class and buffers
 * events for slow consumers.
 */
package com.welveza.followup.EventBus;

import com.welveza.followup.model.PatientInfo;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PatientEventBus {

    private static final PatientEventBus instance = new PatientEventBus();

    private final PublishSubject<Object> bus;

    private PatientEventBus() {
        this.bus = PublishSubject.create();
    }

    public static <E> Observable<E> eventsOfType(Class<E> eventType) {
        return instance.bus.ofType(eventType).onBackpressureBuffer();
    }

    /**
     * Package-private, so only classes in this package reach the instance directly.
     */
    static PatientEventBus getInstance() {
        return instance;
    }


    public static void notifyPatientUpdated(PatientInfo patientInfo) {
        instance.bus.onNext(new PatientUpdatedEvent(patientInfo));
    }

    public static void notifyRefresh() {
        instance.bus.onNext(new RefreshEvent());
    }
}
