/*
 * Bean pairing a display title with a phase key. toString wraps both in quotes, e.g.
 * PhaseTitleBean{title='A', phaseKey='b'}, and prints null fields as 'null'.
 */
package com.welveza.baseService.model.config;

public class PhaseTitleBean {

    private String title;
    private String phaseKey;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhaseKey() {
        return phaseKey;
    }

    public void setPhaseKey(String phaseKey) {
        this.phaseKey = phaseKey;
    }

    @Override
    public String toString() {
        return "PhaseTitleBean{" +
                "title='" + title + '\'' +
                ", phaseKey='" + phaseKey + '\'' +
                '}';
    }
}
