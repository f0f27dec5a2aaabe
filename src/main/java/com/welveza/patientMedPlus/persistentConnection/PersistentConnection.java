/*
 * Builds topic strings for per-patient and per-content message channels by appending an id to a
 * fixed prefix. Also defines a generic envelope that pairs an event name string with a typed
 * payload.
 */
package com.welveza.patientMedPlus.persistentConnection;

public class PersistentConnection {

    public static final String EVENT_LOCK_FREE = "lock/free";

    private static final String PATIENT_TOPIC = "/message/medclips_plus/service/patient/";

    private static final String CONTENT_TOPIC = "/message/medclips_plus/service/content/";

    public static String getPatientTopic(int patientId) {
        // patientId 42 yields the patient prefix followed by "42"; a negative id keeps its minus
        // sign.
        return PATIENT_TOPIC + patientId;
    }

    public static String getContentTopic(String contentId) {
        return CONTENT_TOPIC + contentId;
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
