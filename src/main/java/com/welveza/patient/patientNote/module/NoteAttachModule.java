package com.welveza.patient.patientNote.module;

import java.util.List;

/**
 * One attachment group of a case note (pictures 3, videos 4, recordings 5) and its urls or paths.
 */
public class NoteAttachModule {
    private String title;
    private List<String> urls;
    private int type;

    public String getTitle() {
        return title;
    }

    public List<String> getUrls() {
        return urls;
    }

    public int getType() {
        return type;
    }

    public NoteAttachModule(String title, List<String> urls, int type) {
        this.title = title;
        this.urls = urls;
        this.type = type;
    }
}
