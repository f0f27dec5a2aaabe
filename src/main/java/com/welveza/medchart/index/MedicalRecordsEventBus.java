/*
 * Process-wide event bus for record changes. The static notify methods wrap an id, a record or a
 * count in an event object and pass it to send, which pushes it into one lazily created
 * PublishSubject. Consumers call eventsOfType to get a stream of a single event class. A
 * PublishSubject keeps no history, so subscribers see only events sent after they subscribe.
 */
package com.welveza.medchart.index;

import com.drarorel.dossier.model.MedicalRecord;
import com.welveza.medchart.index.events.DeleteDefaultTag;
import com.welveza.medchart.index.events.InsertNewRecord;
import com.welveza.medchart.index.events.ProgressUpdate;
import com.welveza.medchart.index.events.RecordCreated;
import com.welveza.medchart.index.events.RecordCreatedFlush;
import com.welveza.medchart.index.events.RecordDeleted;
import com.welveza.medchart.index.events.RecordUpdated;

import rx.Observable;
import rx.subjects.PublishSubject;

public class MedicalRecordsEventBus {
    /**
     * Carries every event as Object; each subscriber gets its own type back through ofType.
     */
    private final PublishSubject<Object> bus = PublishSubject.create();

    private MedicalRecordsEventBus() {

    }

    public static void notifyRecordUpdated(String id, boolean isFromDownload) {
        RecordUpdated event = new RecordUpdated(id, isFromDownload);
        send(event);
    }

    public static void notifyRecordUpdated(String id) {
        notifyRecordUpdated(id, false);
    }


    public static void notifyRecordCreated(String id, boolean isFromDownload) {
        RecordCreated event = new RecordCreated(id, isFromDownload);
        send(event);
    }

    /**
     * Unlike the id-based overload, this posts an InsertNewRecord carrying the whole record, so
     * subscribers filtering on RecordCreated do not receive it.
     */
    public static void notifyRecordCreated(MedicalRecord medicalRecord) {
        InsertNewRecord event = new InsertNewRecord(medicalRecord);
        send(event);
    }

    public static void notifyRecordCreatedFlush(String id) {
        RecordCreatedFlush event = new RecordCreatedFlush(id);

        send(event);
    }

    public static void notifyRecordDeleted(String id, boolean isFromDownload) {
        RecordDeleted event = new RecordDeleted(id, isFromDownload);
        send(event);
    }

    public static void notifyRecordDeleted(String id) {
        notifyRecordDeleted(id, false);
    }

    public static void notifyRecordSyncProgress(int totalSize) {
        ProgressUpdate event = new ProgressUpdate(totalSize);

        send(event);
    }

    public static void notifyDeleteDefaultTag() {
        DeleteDefaultTag event = new DeleteDefaultTag();

        send(event);
    }

    public static void send(Object o) {
        SingletonHolder.instance.bus.onNext(o);
    }

    /**
     * ofType also matches subclasses, so asking for RecordEvent yields created, updated, deleted,
     * flush and insert events together; onBackpressureBuffer queues events for a subscriber that
     * requests them slower than they arrive.
     */
    public static <E> Observable<E> eventsOfType(Class<E> eventClass) {
        return SingletonHolder.instance.bus.ofType(eventClass).onBackpressureBuffer();
    }

    /**
     * The JVM initialises this holder on first access, so the single instance is created on the
     * first send or eventsOfType call.
     */
    private static class SingletonHolder {
        public static MedicalRecordsEventBus instance = new MedicalRecordsEventBus();
    }
}
