/*
 * Binding contract for record rows: setScreen chooses the layout mode and setRecord fills in the
 * record.
 */
package com.welveza.patient.record;

import com.welveza.baseService.model.record.BasicRecord;

public interface RecordViewHolder {
    void setRecord(BasicRecord basicRecord);

    void setScreen(boolean isScreen) ;
}
