package com.welveza.baseService.model.patient;

/**
 * A case-history note as the content service stores it. While someone edits it, editLockId and
 * editor name the lock and its holder.
 */
public class CaseNoteRecord {
    private String uid;
    private long createdDatetime;
    private String templateType;
    private String editLockId;
    private Editor editor;
    private CaseHistorySummaryBean contentValue;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(long createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public String getEditLockId() {
        return editLockId;
    }

    public void setEditLockId(String editLockId) {
        this.editLockId = editLockId;
    }

    public Editor getEditor() {
        return editor;
    }

    public void setEditor(Editor editor) {
        this.editor = editor;
    }

    public CaseHistorySummaryBean getContentValue() {
        return contentValue;
    }

    public void setContentValue(CaseHistorySummaryBean contentValue) {
        this.contentValue = contentValue;
    }

    /**
     * Who holds the edit lock.
     */
    public static class Editor {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

}
