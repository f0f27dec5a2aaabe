/*
 * Carries one phase of a follow-up flow as received, with its action class, last update time and
 * shortcut list, and converts a list of them into ViewPhaseModel objects for display. The
 * conversion copies the title, action class, shortcuts and phase key, derives the fold flag from
 * the action class, and turns the last update time into an elapsed-time label.
 */
package com.welveza.followup.serverOrder.model;

import java.util.ArrayList;
import java.util.List;

public class PhasesBean {

    private int id;
    private String intro;
    private String title;
    private boolean enable;
    private String actionClass;
    /**
     * Epoch milliseconds, compared with System.currentTimeMillis in toViewModel; zero means
     * unknown and suppresses the elapsed label.
     */
    private long lastUpdateTime;
    private String phaseKey;
    private String blankText;
    private boolean showBlankText;
    private List<ShortcutsBean> shortcuts;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getActionClass() {
        return actionClass;
    }

    public void setActionClass(String actionClass) {
        this.actionClass = actionClass;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getPhaseKey() {
        return phaseKey;
    }

    public void setPhaseKey(String phaseKey) {
        this.phaseKey = phaseKey;
    }

    public String getBlankText() {
        return blankText;
    }

    public void setBlankText(String blankText) {
        this.blankText = blankText;
    }

    public boolean isShowBlankText() {
        return showBlankText;
    }

    public void setShowBlankText(boolean showBlankText) {
        this.showBlankText = showBlankText;
    }

    public List<ShortcutsBean> getShortcuts() {
        return shortcuts;
    }

    /**
     * Needs shortcuts to be set and position to lie inside its size, otherwise the list access
     * throws.
     */
    public ShortcutsBean getShortcut(int position) {
        return shortcuts.get(position);
    }

    public void setShortcuts(List<ShortcutsBean> shortcuts) {
        this.shortcuts = shortcuts;
    }

    /**
     * Returns a new list in input order with one view model per bean; an empty input gives an
     * empty list.
     */
    public static List<ViewPhaseModel> toViewModel(List<PhasesBean> phasesBeans) {
        List<ViewPhaseModel> viewModels = new ArrayList<>();
        for (PhasesBean phasesBean : phasesBeans) {
            ViewPhaseModel viewModel = new ViewPhaseModel();
            viewModel.setTitle(phasesBean.title);
            // Comparing from the constant side means a null action class simply yields not folded.
            if (ViewPhaseModel.ACTION_CLASS_COLLAPSED.equals(phasesBean.getActionClass())) {
                viewModel.setFold(true);
            } else {
                viewModel.setFold(false);
            }
            // With zero the view model keeps a null lastTimeStr.
            if (phasesBean.getLastUpdateTime() != 0) {
                long hour = System.currentTimeMillis() - phasesBean.getLastUpdateTime();
                StringBuilder time = new StringBuilder();
                long day = 0;
                // Days are shown only when strictly more than 24 hours have passed: 50 hours gives
                // 2天2小时, exactly 48 hours gives 2天, and exactly 24 hours gives 24小时.
                if (hour > 24 * 60 * 60 * 1000) {
                    day = hour / (24 * 60 * 60 * 1000);
                    time.append(day + "天");
                    hour -= day * (24 * 60 * 60 * 1000);
                }
                long houR = hour / (60 * 60 * 1000);
                // Hours are written when non-zero or when no day part was written, so 30 minutes
                // yields 0小时 and the label is never empty.
                if (houR > 0 || day == 0) {
                    time.append(houR + "小时");
                }
                viewModel.setLastTimeStr(time.toString());
            }
            viewModel.setActionClass(phasesBean.getActionClass());
            viewModel.setShortcuts(phasesBean.getShortcuts());
            viewModel.setPhaseKey(phasesBean.getPhaseKey());
            viewModels.add(viewModel);
        }
        return viewModels;
    }
}
