package com.seltetro.patient.model;

import java.util.List;

/**
 * A workflow phase with its tasks and progress; addTaskManually says tasks may be added by hand.
 */
public class ProjectWorkflowPhase {
    private String title;
    private String intro;
    private boolean addTaskManually;
    private ProjectWorkflow.Progress progress;
    private List<TasksBean> tasks;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public boolean isAddTaskManually() {
        return addTaskManually;
    }

    public void setAddTaskManually(boolean addTaskManually) {
        this.addTaskManually = addTaskManually;
    }

    public ProjectWorkflow.Progress getProgress() {
        return progress;
    }

    public void setProgress(ProjectWorkflow.Progress progress) {
        this.progress = progress;
    }

    public List<TasksBean> getTasks() {
        return tasks;
    }

    public void setTasks(List<TasksBean> tasks) {
        this.tasks = tasks;
    }

    /**
     * One task: its key, title, extra text, comment, the scheme it opens and whether it is open
     * and done.
     */
    public static class TasksBean {
        private String key;
        private String title;
        private String additional;
        private String enableComment;
        private String actionUri;
        private boolean enable;
        private boolean completed;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAdditional() {
            return additional;
        }

        public void setAdditional(String additional) {
            this.additional = additional;
        }

        public String getEnableComment() {
            return enableComment;
        }

        public void setEnableComment(String enableComment) {
            this.enableComment = enableComment;
        }

        public String getActionUri() {
            return actionUri;
        }

        public void setActionUri(String actionUri) {
            this.actionUri = actionUri;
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

}
