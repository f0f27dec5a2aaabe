/*
 * Record whose summary is plain text. It is either copied from an existing BasicRecord or built
 * locally from a TextContent, in which case the summary is the text itself and a new record uid is
 * generated.
 */
package com.seltetro.patient.model.record;

import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.seltetro.patient.model.record.content.TextContent;

public class TextRecord extends BasicRecord {

    private String summary;

    public TextRecord(BasicRecord record) {
        this.containerId = record.getContainerId();
        this.recordUid = record.getRecordUid();
        this.type = record.getType();
        this.createdTimestamp = record.getCreatedTimestamp();
        this.updatedTimestamp = record.getUpdatedTimestamp();
        this.templateType = record.getTemplateType();
        this.dataUid = record.getDataUid();
        this.templateId = record.getTemplateId();
        this.author = record.getAuthor();
        this.uploadStatus = record.getUploadStatus();
        this.window = record.getWindow();
    }

    /**
     * Builds a not-yet-uploaded record from local text. containerId, type, author and
     * updatedTimestamp are left at their defaults. Each call generates a new recordUid, so two
     * records built from the same content get different uids.
     */
    public TextRecord(TextContent textContent, String window) {
        this.templateType = "TEXT";
        // This matches BasicContent.TEMPLATE_ID_TEXT, the id that TextContent itself uses.
        this.templateId = "native-text";
        this.createdTimestamp = textContent.getCreatedDatetime();
        this.dataUid = textContent.getUid();
        this.summary = textContent.getContentValue();
        this.recordUid = SystemUtils.generateUUID();//客户端临时生成的记录uid
        this.window = window;
        // 0 marks the record as not uploaded.
        this.uploadStatus = 0;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


}
