/*
 * Provides one process-wide publish subject through which patient create, update and delete events
 * and a refresh event are posted and observed. Each notify method wraps its arguments in an event
 * object and pushes it onto the shared subject. Subscribers get a stream filtered by type through
 * eventsOfType. A PublishSubject replays nothing, so a subscriber sees only events posted after it
 * subscribes.
 */
package com.seltetro.patient.patientlist;

import com.seltetro.patient.model.PatientInfo;
import com.seltetro.patient.patientlist.events.PatientCreatedEvent;
import com.welveza.baseService.eventbus.event.PatientDeletedEvent;
import com.seltetro.patient.patientlist.events.PatientUpdatedEvent;
import com.welveza.followup.EventBus.RefreshEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PatientEventBus {

    /**
     * Typed as Object so that one subject carries every event class; each subscriber does its own
     * filtering by type.
     */
    private final PublishSubject<Object> bus = PublishSubject.create();

    /**
     * Created eagerly when the class loads, so every static method works on this single bus.
     */
    private static final PatientEventBus instance = new PatientEventBus();

    private PatientEventBus() {
    }

    static PatientEventBus getInstance() {
        return instance;
    }

    /**
     * Keeps only instances of eventClass, subclasses included, and buffers them without limit when
     * a subscriber consumes more slowly than events are posted.
     */
    public static <E> Observable<E> eventsOfType(Class<E> eventClass) {
        return getInstance()
                .bus
                .ofType(eventClass)
                .onBackpressureBuffer();
    }

    /**
     * notify there is a new patient created.
     */
    public static void notifyPatientCreated(PatientInfo patient) {
        getInstance()
                .bus
                .onNext(new PatientCreatedEvent(patient));
    }

    /**
     * notify a patient be deleted.
     */
    public static void notifyPatientDeleted(int id) {
        getInstance()
                .bus
                .onNext(new PatientDeletedEvent(id));
    }

    /**
     * notify a patient be updated.
     */
    public static void notifyPatientUpdated(PatientInfo patient) {
        getInstance()
                .bus
                .onNext(new PatientUpdatedEvent(patient));
    }

    /**
     * notify a patient be updated including name.
     */
    public static void notifyPatientUpdated(int id, String name) {
        getInstance()
                .bus
                .onNext(new PatientUpdatedEvent(id, name));
    }

    /**
     * notify a patient be updated including name and read count.
     */
    public static void notifyPatientUpdated(int id, String name, int docotrReadCount) {
        getInstance()
                .bus
                .onNext(new PatientUpdatedEvent(id, name, docotrReadCount));
    }

    /**
     * notify a patient be updated.
     */
    public static void notifyPatientUpdated(int id) {
        getInstance()
                .bus
                .onNext(new PatientUpdatedEvent(id));
    }

    /**
     * notify a patient refresh to TopView.
     */
    public static void notifyPatientRefreshToTop() {
        // Reuses the update event type with id -2 and an empty name instead of a separate class,
        // so every subscriber to PatientUpdatedEvent receives it too.
        getInstance()
                .bus
                .onNext(new PatientUpdatedEvent(-2, ""));
    }

    /**
     * Posts a RefreshEvent that carries no data, and only subscribers that ask for that type see
     * it.
     */
    public static void notifyRefresh() {
        getInstance()
                .bus
                .onNext(new RefreshEvent());
    }

}
