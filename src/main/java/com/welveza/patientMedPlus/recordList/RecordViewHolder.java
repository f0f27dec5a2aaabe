/*
 * Common binding contract for record list rows: layout mode and record.
 */
package com.welveza.patientMedPlus.recordList;

import com.seltetro.patient.model.record.BasicRecord;

public interface RecordViewHolder {

    void setRecord(BasicRecord record);

    void setScreen(boolean isScreen);
}
