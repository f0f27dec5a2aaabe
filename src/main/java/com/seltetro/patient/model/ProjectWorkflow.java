package com.seltetro.patient.model;

import java.util.List;

/**
 * A project's workflow: the text before and after it, and its phases.
 */
public class ProjectWorkflow {
    private String preDescription;
    private String postDescription;
    private List<PhasesBean> phases;

    public String getPreDescription() {
        return preDescription;
    }

    public void setPreDescription(String preDescription) {
        this.preDescription = preDescription;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public List<PhasesBean> getPhases() {
        return phases;
    }

    public void setPhases(List<PhasesBean> phases) {
        this.phases = phases;
    }

    /**
     * One phase: its id, title, whether it is open, its progress and its shortcuts.
     */
    public static class PhasesBean {
        private int id;
        private String title;
        private boolean enable;
        private Progress progress;
        private List<ShortcutsBean> shortcuts;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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

        public Progress getProgress() {
            return progress;
        }

        public void setProgress(Progress progress) {
            this.progress = progress;
        }

        public List<ShortcutsBean> getShortcuts() {
            return shortcuts;
        }

        public void setShortcuts(List<ShortcutsBean> shortcuts) {
            this.shortcuts = shortcuts;
        }

    
            /** A shortcut of a phase: its title, icon and the scheme it opens. */
            public static class ShortcutsBean {
                private String title;
                private String icon;
                private String actionUri;
    
                public String getTitle() {
                    return title;
                }
    
                public void setTitle(String title) {
                    this.title = title;
                }
    
                public String getIcon() {
                    return icon;
                }
    
                public void setIcon(String icon) {
                    this.icon = icon;
                }
    
                public String getActionUri() {
                    return actionUri;
                }
    
                public void setActionUri(String actionUri) {
                    this.actionUri = actionUri;
                }
            }

    }

    /**
     * How many tasks are done out of the total.
     */
    public static class Progress {
        private int completed;
        private int total;

        public int getCompleted() {
            return completed;
        }

        public void setCompleted(int completed) {
            this.completed = completed;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

    }

}
