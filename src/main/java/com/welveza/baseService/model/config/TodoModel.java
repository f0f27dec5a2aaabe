package com.welveza.baseService.model.config;

import java.util.List;

/**
 * A patient's to-do list: the current phase, the phase titles, the items and the overall status.
 */
public class TodoModel {
    private List<PhaseBean> phases;
    private List<PhaseTitleBean> phaseTitles;
    private List<ShortcutsBean> shortcuts;
    private StatusBean status;

    public List<PhaseBean> getPhases() {
        return phases;
    }

    public void setPhases(List<PhaseBean> phases) {
        this.phases = phases;
    }

    public List<PhaseTitleBean> getPhaseTitles() {
        return phaseTitles;
    }

    public void setPhaseTitles(List<PhaseTitleBean> phaseTitles) {
        this.phaseTitles = phaseTitles;
    }

    public List<ShortcutsBean> getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(List<ShortcutsBean> shortcuts) {
        this.shortcuts = shortcuts;
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

}
