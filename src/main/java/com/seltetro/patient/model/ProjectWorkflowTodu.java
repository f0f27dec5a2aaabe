package com.seltetro.patient.model;

import java.util.List;

/**
 * A workflow to-do: its intro, progress, the values to submit, the items and a correlation.
 */
public class ProjectWorkflowTodu {
    private String title;
    private String intro;
    private ProjectWorkflow.Progress progress;
    private List<SubmitValuesBean> submitValues;
    private List<TodosBean> todos;
    private CorrelationBean correlation;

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

    public ProjectWorkflow.Progress getProgress() {
        return progress;
    }

    public void setProgress(ProjectWorkflow.Progress progress) {
        this.progress = progress;
    }

    public List<SubmitValuesBean> getSubmitValues() {
        return submitValues;
    }

    public void setSubmitValues(List<SubmitValuesBean> submitValues) {
        this.submitValues = submitValues;
    }

    public List<TodosBean> getTodos() {
        return todos;
    }

    public void setTodos(List<TodosBean> todos) {
        this.todos = todos;
    }

    public CorrelationBean getCorrelation() {
        return correlation;
    }

    public void setCorrelation(CorrelationBean correlation) {
        this.correlation = correlation;
    }

    /**
     * The item the to-do is about: title, content, source, time (epoch ms), scheme and items.
     */
    public static class CorrelationBean {
        private String title;
        private String content;
        private String src;
        private long createTime;
        private String actionUri;
        private List<ProjectWorkflowPhase.TasksBean> items;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getActionUri() {
            return actionUri;
        }

        public void setActionUri(String actionUri) {
            this.actionUri = actionUri;
        }

        public List<ProjectWorkflowPhase.TasksBean> getItems() {
            return items;
        }

        public void setItems(List<ProjectWorkflowPhase.TasksBean> items) {
            this.items = items;
        }

    }

    /**
     * A value to fill: the field it goes to, its default and placeholder.
     */
    public static class SubmitValuesBean {
        private String fieldName;
        private String defaultValue;
        private String placeholder;

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

    }

    /**
     * One to-do item: title, icon, comment, status badge and scheme.
     */
    public static class TodosBean {
        private String title;
        private String icon;
        private String enableComment;
        private String actionUri;
        private boolean enable;
        private StatusBean status;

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

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

    }

    /**
     * A status: its value (0 open), text and colour ("#RRGGBB").
     */
    public static class StatusBean {
        private int intValue;
        private String text;
        private String color;

        public int getIntValue() {
            return intValue;
        }

        public void setIntValue(int intValue) {
            this.intValue = intValue;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

    }

}
