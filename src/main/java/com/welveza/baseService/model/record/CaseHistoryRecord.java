/*
 * Record subtype whose summary is a case-history summary bean parsed separately by BasicRecord's
 * JSON loader. The constructor copies ten metadata fields from an already-parsed base record,
 * sharing its author reference, but leaves window and userId unset; summary is not parceled.
 */
package com.welveza.baseService.model.record;

import com.welveza.baseService.model.patient.CaseHistorySummaryBean;

public class CaseHistoryRecord extends BasicRecord {
    private CaseHistorySummaryBean summary;

    /**
     * Implicitly calls the no-argument BasicRecord constructor, then copies fields one by one; a
     * new base field must be added here to survive the conversion.
     */
    public CaseHistoryRecord(BasicRecord record){
        containerId = record.getContainerId();
        recordUid = record.getRecordUid();
        type = record.getType();
        createdTimestamp = record.getCreatedTimestamp();
        updatedTimestamp = record.getUpdatedTimestamp();
        templateType = record.getTemplateType();
        templateId = record.getTemplateId();
        dataUid = record.getDataUid();
        author = record.getAuthor();
        uploadStatus = record.getUploadStatus();
    }

    public CaseHistorySummaryBean getSummary() {
        return summary;
    }

    public void setSummary(CaseHistorySummaryBean summary) {
        this.summary = summary;
    }
}
