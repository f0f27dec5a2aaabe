/*
 * Builds topic strings by appending a patient id or a content uid to fixed path prefixes, and
 * defines Event, a generic holder that pairs an event name with a typed payload.
 */
package com.welveza.patient.mqtt;

public class PersistentConnection {
    public static final String EVENT_LOCK_FREE = "lock/free";

    private static final String CONTENT_TOPIC = "/message/medclips_plus/service/content/";
    private static final String PATIENT_TOPIC = "/message/medclips_plus/service/patient/";

    /**
     * The int is appended in decimal right after the prefix's trailing slash, so patientId 42
     * yields the patient prefix followed by "42".
     */
    public static String getPatientTopic(int patientId) {
        return PATIENT_TOPIC + patientId;
    }

    public static String getContentTopic(String uid) {
        return CONTENT_TOPIC + uid;
    }

    public static class Event<T> {
        private String event;
        private T data;

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }
    }
}
