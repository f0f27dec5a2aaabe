/*
 * Provides a process-wide event bus on one RxJava PublishSubject. Each static notify method wraps
 * its arguments in an event object and pushes it into the subject, and subscribers pick events by
 * class through eventsOfType. A PublishSubject keeps no history, so a subscriber only gets events
 * emitted after it subscribes. onNext runs on the caller's thread, so delivery happens there
 * unless the subscriber switches schedulers.
 */
package com.welveza.baseService.eventbus;

import com.welveza.baseService.eventbus.event.PatientCreatedEvent;
import com.welveza.baseService.eventbus.event.PatientDeletedEvent;
import com.welveza.baseService.eventbus.event.PatientUpdatedEvent;
import com.welveza.baseService.eventbus.event.RecordDeletedEvent;
import com.welveza.baseService.eventbus.event.ReloadPatientTemplate;
import com.welveza.baseService.eventbus.event.ReloadRecordEvent;
import com.welveza.baseService.eventbus.event.ReloadTodoEvent;
import com.welveza.baseService.model.patient.Patient;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PatientEventBus {

    private PatientEventBus() {

    }

    /**
     * Created eagerly when the class loads, so the static methods never see null.
     */
    private static final PatientEventBus instance = new PatientEventBus();

    static PatientEventBus getInstance() {
        return instance;
    }

    /**
     * ofType keeps only instances of the class, and onBackpressureBuffer queues events for slow
     * subscribers instead of failing.
     */
    public static <E> Observable<E> eventsOfType(Class<E> eventClass) {
        return instance.bus.ofType(eventClass).onBackpressureBuffer();
    }

    private final PublishSubject<Object> bus = PublishSubject.create();

    /**
     * 新建患者
     *
     * @param patient 患者
     */
    public static void notifyPatientCreated(Patient patient) {
        instance.bus.onNext(new PatientCreatedEvent(patient));
    }

    /**
     * 删除患者
     *
     * @param patientId 患者id
     */
    public static void notifyPatientDeleted(int patientId) {
        instance.bus.onNext(new PatientDeletedEvent(patientId));
    }

    /**
     * 更新患者
     *
     * @param patient 患者，需要更新的患者
     */
    public static void notifyPatientUpdated(Patient patient) {
        instance.bus.onNext(new PatientUpdatedEvent(patient));
    }

    /**
     * 发送刷新标记
     * @param where  PatientUpdatedEvent.JUST_REFRESH 或 PatientUpdatedEvent.REFRESH_TO_TOP
     */
    public static void notifyPatientUpdated(int where) {
        instance.bus.onNext(new PatientUpdatedEvent(where));
    }

    /**
     * ReloadRecordEvent carries no data; its type alone is the signal.
     */
    public static void notifyReloadRecord() {
        instance.bus.onNext(new ReloadRecordEvent());
    }

    /**
     * 删除某个病历
     *
     * @param recordUid 病历的唯一标识
     */
    public static void notifyRecordOnlyDeleted(String recordUid) {
        instance.bus.onNext(new RecordDeletedEvent(recordUid));
    }

    public static void notifyReloadTodo() {
        instance.bus.onNext(new ReloadTodoEvent());
    }

    public static void notifyReloadPatientTemplate() {
        instance.bus.onNext(new ReloadPatientTemplate());
    }
}
