package com.welveza.baseService.model.patient;

/**
 * One visit status a note can have (first visit, follow-up visit …).
 */
public class NoteVisitStatusModule {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
