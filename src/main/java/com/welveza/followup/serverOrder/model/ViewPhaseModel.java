/*
 * Display-side model for one phase, filled by PhasesBean.toViewModel with a title, fold flag,
 * action class, elapsed-time label, shortcuts and phase key.
 */
package com.welveza.followup.serverOrder.model;

import java.util.List;

public class ViewPhaseModel {
    /**
     * Known action class values; PhasesBean.toViewModel marks a phase as folded only when its
     * action class equals ACTION_CLASS_COLLAPSED.
     */
    public static final String ACTION_CLASS_TO_OPEN = "to_open";
    public static final String ACTION_CLASS_EXPANDED = "expanded";
    public static final String ACTION_CLASS_COLLAPSED = "collapsed";
    public static final String ACTION_CLASS_NONE = "none";
    public static final String ACTION_CLASS_NOT_TO_OPEN = "not_to_open";

    private String title;
    private boolean isFold;
    private String actionClass;
    /**
     * Elapsed text such as 2天2小时; stays null when the source bean had no update time.
     */
    private String lastTimeStr;
    private List<ShortcutsBean> shortcuts;
    private String phaseKey;

    public String getTitle() {
        return title;
    }

    public ViewPhaseModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean isFold() {
        return isFold;
    }

    public ViewPhaseModel setFold(boolean fold) {
        isFold = fold;
        return this;
    }

    public String getActionClass() {
        return actionClass;
    }

    public ViewPhaseModel setActionClass(String actionClass) {
        this.actionClass = actionClass;
        return this;
    }

    public List<ShortcutsBean> getShortcuts() {
        return shortcuts;
    }

    public String getLastTimeStr() {
        return lastTimeStr;
    }

    /**
     * Unlike most setters here, this one and setPhaseKey return void, so they cannot sit inside a
     * setter chain.
     */
    public void setLastTimeStr(String lastTimeStr) {
        this.lastTimeStr = lastTimeStr;
    }

    public String getPhaseKey() {
        return phaseKey;
    }

    public void setPhaseKey(String phaseKey) {
        this.phaseKey = phaseKey;
    }

    public ViewPhaseModel setShortcuts(List<ShortcutsBean> shortcuts) {
        this.shortcuts = shortcuts;
        return this;
    }

    /**
     * Needs shortcuts to be set and position to lie within its size, otherwise the access throws.
     */
    public ShortcutsBean getShortcut(int position) {
        return shortcuts.get(position);
    }

}
