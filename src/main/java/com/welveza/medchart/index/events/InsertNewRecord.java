/*
 * Creation event that carries the full record instead of an id. The no-arg super constructor
 * leaves medicalRecordId null and isFromDownload false, so needsUpload is true unless that public
 * field is changed.
 */
package com.welveza.medchart.index.events;

import com.drarorel.dossier.model.MedicalRecord;

public class InsertNewRecord extends RecordEvent {

    public InsertNewRecord(MedicalRecord medicalRecord) {
        this.medicalRecord = medicalRecord;
    }

    @Override
    protected boolean needsUpload() {
        return !isFromDownload();
    }
}
