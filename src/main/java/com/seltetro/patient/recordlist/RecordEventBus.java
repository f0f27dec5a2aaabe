/*
 * Process-wide event bus for record and template changes, built on one PublishSubject held by a
 * static singleton. Publishers call the static notify methods, and listeners get a typed stream
 * from eventsOfType. Most record notifications also post a patient update on PatientEventBus right
 * after their own event.
 */
package com.seltetro.patient.recordlist;

import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.template.Template;
import com.seltetro.patient.patientlist.PatientEventBus;
import com.seltetro.patient.recordlist.event.PatientListRefresh;
import com.seltetro.patient.recordlist.event.RecordCreatedEvent;
import com.seltetro.patient.recordlist.event.RecordDeleteEvent;
import com.seltetro.patient.recordlist.event.RecordReloadEvent;
import com.seltetro.patient.recordlist.event.RecordUpdateEvent;
import com.seltetro.patient.recordlist.event.TemplateRemoveEvent;
import com.seltetro.patient.recordlist.event.TemplateSelectedEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RecordEventBus {
    public static final int JUST_REFRESH = -1;
    /**
     * A PublishSubject delivers only events sent after a subscriber joins, so listeners must
     * subscribe before the notify call they care about.
     */
    private final PublishSubject<Object> bus;
    private static final RecordEventBus instance = new RecordEventBus();

    private RecordEventBus() {
        bus = PublishSubject.create();
    }

    static RecordEventBus getInstance() {
        return instance;
    }

    public static <E> Observable<E> eventsOfType(Class<E> eventClass) {
        // ofType filters the shared stream down to one event class. onBackpressureBuffer queues
        // events for slow subscribers instead of signalling overflow.
        return instance.bus.ofType(eventClass).onBackpressureBuffer();
    }

    public static void notifyRecordCreated(BasicRecord basicRecord) {
        instance.bus.onNext(new RecordCreatedEvent(basicRecord));
        PatientEventBus.notifyPatientUpdated(-2, "");
    }

    public static void notifyRecordUpdated(BasicRecord basicRecord) {
        instance.bus.onNext(new RecordUpdateEvent(basicRecord));
        // Forwards the record's update message, where the other calls pass an empty string.
        PatientEventBus.notifyPatientUpdated(-2, basicRecord.getUpdateMsg());
    }

    public static void notifyRecordReload() {
        instance.bus.onNext(new RecordReloadEvent());
        PatientEventBus.notifyPatientUpdated(-2, "");
    }

    public static void notifyRecordReload(int position, String recordUid) {
        instance.bus.onNext(new RecordReloadEvent());
        PatientEventBus.notifyPatientUpdated(-2, "");
    }

    public static void notifyRecordDeleted(String recordUid) {
        // Subscribers see a RecordDeleteEvent followed by a RecordReloadEvent, plus the patient
        // update that notifyRecordReload sends.
        instance.bus.onNext(new RecordDeleteEvent(recordUid));
        notifyRecordReload();
    }

    public static void notifyRecordOnlyDeleted(String recordUid) {
        // Unlike notifyRecordDeleted, sends only the delete event, with no reload or patient
        // update.
        instance.bus.onNext(new RecordDeleteEvent(recordUid));
    }

    public static void notifyTemplateSelected() {
        instance.bus.onNext(new TemplateSelectedEvent());
    }

    public static void notifyTemplateRemove(Template template) {
        instance.bus.onNext(new TemplateRemoveEvent(template));
    }

    public static void notifyPatientListReload() {
        instance.bus.onNext(new PatientListRefresh());
        PatientEventBus.notifyPatientUpdated(-2, "");
    }
}
