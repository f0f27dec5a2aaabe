/*
 * Case-history entry made of the shared record fields plus a CaseHistorySummaryBean, which the
 * list parser fills from the entry's summary object.
 */
package com.seltetro.patient.model.record;

import com.welveza.baseService.model.patient.CaseHistorySummaryBean;

public class CaseHistoryRecord extends BasicRecord {
    private CaseHistorySummaryBean summary;

    /**
     * Copies the base fields from a Gson-parsed record; window and userId are not copied and stay
     * null.
     */
    public CaseHistoryRecord(BasicRecord record) {
        this.containerId = record.getContainerId();
        this.recordUid = record.getRecordUid();
        this.type = record.getType();
        this.createdTimestamp = record.getCreatedTimestamp();
        this.updatedTimestamp = record.getUpdatedTimestamp();
        this.templateType = record.getTemplateType();
        this.templateId = record.getTemplateId();
        this.dataUid = record.getDataUid();
        this.author = record.getAuthor();
        this.uploadStatus = record.getUploadStatus();
    }

    public CaseHistorySummaryBean getSummary() {
        return summary;
    }

    public void setSummary(CaseHistorySummaryBean summary) {
        this.summary = summary;
    }
}
