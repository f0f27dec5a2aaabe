package com.welveza.baseService.model.config;

/**
 * A phase of a patient's to-do flow and whether it is open and done.
 */
public class PhaseBean {
    private String phaseKey;
    private boolean enable;
    private boolean completed;

    public String getPhaseKey() {
        return phaseKey;
    }

    public void setPhaseKey(String phaseKey) {
        this.phaseKey = phaseKey;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

}
