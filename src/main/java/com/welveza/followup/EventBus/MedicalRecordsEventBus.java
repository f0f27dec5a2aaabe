/*
 * Process-wide RxJava bus for medical-record events: static notify methods wrap ids in
 * RecordUpdated, RecordDeleted or DeleteDefaultTag and push them through send, and subscribers
 * pick events by class with eventsOfType. SingletonHolder builds the single instance lazily, on
 * the first send or subscription.
 */
package com.welveza.followup.EventBus;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MedicalRecordsEventBus {

    /**
     * A PublishSubject delivers only to observers already subscribed when an event is sent;
     * earlier events are not replayed.
     */
    private final PublishSubject<Object> bus = PublishSubject.create();

    private MedicalRecordsEventBus() {
    }

    public static void notifyRecordUpdated(String medicalRecordId, boolean isFromDownload) {
        MedicalRecordsEventBus.send(new RecordUpdated(medicalRecordId, isFromDownload));
    }

    public static void notifyRecordUpdated(String medicalRecordId) {
        notifyRecordUpdated(medicalRecordId, false);
    }

    public static void notifyRecordDeleted(String medicalRecordId, boolean isFromDownload) {
        MedicalRecordsEventBus.send(new RecordDeleted(medicalRecordId, isFromDownload));
    }

    public static void notifyRecordDeleted(String medicalRecordId) {
        notifyRecordDeleted(medicalRecordId, false);
    }

    public static void send(Object event) {
        SingletonHolder.instance.bus.onNext(event);
    }

    public static <E> Observable<E> eventsOfType(Class<E> eventType) {
        // ofType filters by class, so subscribing to RecordEvent receives both updates and
        // deletes; events a slow consumer has not requested yet are buffered.
        return SingletonHolder.instance.bus.ofType(eventType).onBackpressureBuffer();
    }

    public static void notifyDeleteDefaultTag() {
        MedicalRecordsEventBus.send(new DeleteDefaultTag());
    }

    private static class SingletonHolder {
        public static MedicalRecordsEventBus instance = new MedicalRecordsEventBus();
    }
}
