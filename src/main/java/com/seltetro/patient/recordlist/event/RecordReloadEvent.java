/*
 * Carries no data; its constructor is empty, so only the type matters.
 */
package com.seltetro.patient.recordlist.event;

public class RecordReloadEvent {
    public RecordReloadEvent(){

    }

}
